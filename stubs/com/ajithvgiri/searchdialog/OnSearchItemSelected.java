/*
 * Stand-in for com.ajithvgiri.searchdialog.OnSearchItemSelected (jitpack com.github.ajithvgiri:search-dialog,
 * not served): called with the picked row's position in the shown list and its item.
 */
package com.ajithvgiri.searchdialog;

public interface OnSearchItemSelected {
    void onClick(int position, SearchListItem item);
}
