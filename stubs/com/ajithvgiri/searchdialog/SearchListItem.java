/*
 * Stand-in for com.ajithvgiri.searchdialog.SearchListItem (jitpack com.github.ajithvgiri:search-dialog,
 * not served): one entry of the searchable picker, an id and a title.
 */
package com.ajithvgiri.searchdialog;

public class SearchListItem {
    private final int id;
    private final String title;

    public SearchListItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
