/*
 * Stand-in for the search dialog library (searchdialog.*), which no registry serves: a dialog
 * with a search box over a list of items; typing keeps the items whose title contains the text
 * (case-insensitive), and tapping one calls the listener with it and its shown position. The
 * filter argument (null from its caller) is not used.
 */
package searchdialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import searchdialog.core.ResultListener;
import searchdialog.core.SearchDialogBase;
import searchdialog.core.Searchable;

public class SearchListDialog<T extends Searchable> extends SearchDialogBase {
    private final ArrayList<T> items;
    private final ArrayList<T> shown = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public SearchListDialog(Context context, String title, String hint, Filter filter,
                            ArrayList<T> items, final ResultListener<T> listener) {
        super(context);
        this.items = items;
        setTitle(title);

        EditText searchBox = new EditText(context);
        searchBox.setHint(hint);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(searchBox);
        root.addView(list);
        setContentView(root);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                narrow(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onSelected(SearchListDialog.this, shown.get(position), position);
            }
        });
        narrow("");
    }

    private void narrow(String text) {
        String query = text.toLowerCase();
        shown.clear();
        adapter.clear();
        for (T item : items) {
            if (item.getTitle().toLowerCase().contains(query)) {
                shown.add(item);
                adapter.add(item.getTitle());
            }
        }
    }
}
