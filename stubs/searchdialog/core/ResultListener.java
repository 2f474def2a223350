/*
 * Stand-in for the search dialog library (searchdialog.*), which no registry serves: hears which
 * item was picked, with its position in the list as shown.
 */
package searchdialog.core;

public interface ResultListener<T> {
    void onSelected(SearchDialogBase dialog, T item, int position);
}
