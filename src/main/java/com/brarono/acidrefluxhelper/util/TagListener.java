/*
 * Declares callbacks for an item being added or removed; items are typed as Object, so any kind
 * can be passed.
 */
package com.brarono.acidrefluxhelper.util;

public interface TagListener {
    void onItemAdded(Object item);
    void onItemRemoved(Object item);
}
