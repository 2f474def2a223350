/*
 * Stand-in for the search dialog library (searchdialog.*), which no registry serves: an item the
 * dialog lists and narrows by its title.
 */
package searchdialog.core;

public interface Searchable {
    String getTitle();
}
