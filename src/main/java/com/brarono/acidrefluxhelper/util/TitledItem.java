/*
 * Wraps one string as a Searchable for the search dialog library, with that string as its title.
 */
package com.brarono.acidrefluxhelper.util;

import searchdialog.core.Searchable;

public class TitledItem implements Searchable {

    private String title;

    public TitledItem(String title){
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
