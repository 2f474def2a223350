/*
 * Stand-in for com.ajithvgiri.searchdialog.SearchableDialog (jitpack com.github.ajithvgiri:search-dialog,
 * not served): a dialog listing the items under a search box (android.R.id.edit) that narrows them by
 * title; tapping a row of the list (android.R.id.list) calls back with that item.
 */
package com.ajithvgiri.searchdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchableDialog {
    private final Activity activity;
    private final List<SearchListItem> items;
    private final String title;
    private final List<SearchListItem> shown = new ArrayList<>();
    private OnSearchItemSelected listener;
    private AlertDialog dialog;

    public SearchableDialog(Activity activity, List<SearchListItem> items, String title) {
        this.activity = activity;
        this.items = items;
        this.title = title;
    }

    public void setOnItemSelected(OnSearchItemSelected listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        EditText search = new EditText(activity);
        search.setId(android.R.id.edit);
        search.setHint("Search");
        layout.addView(search);

        ListView list = new ListView(activity);
        list.setId(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        layout.addView(list);
        filter("", adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(position, shown.get(position));
            }
        });

        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).create();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Keeps the items whose title contains the query, ignoring case, in their given order. */
    private void filter(String query, ArrayAdapter<String> adapter) {
        String q = query.toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (SearchListItem item : items) {
            if (item.getTitle().toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(item);
                adapter.add(item.getTitle());
            }
        }
    }
}
