/*
 * Shows one combined, newest-first history of symptom logs and medicine dose records read from
 * DatabaseHelper. Each onResume calls loadEntries, which merges both lists into one untyped list,
 * sorts it by date, toggles an empty-state label and hands the list to the inner
 * HistoryListAdapter. The adapter is created once and afterwards only has its items swapped. Rows
 * tell the two kinds apart by exact class: a tap opens the matching editor with the record id, and
 * a long press offers removal, which deletes the record and calls loadEntries again so the list
 * refreshes at once.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.acidrefluxhelper.R;

import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryListActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Created on the first loadEntries call and reused afterwards, so later reloads replace its
     * data instead of setting a new adapter on the list view.
     */
    private HistoryListAdapter adapter;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so its view-inflation interceptors apply to every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.history));

        // Only looked up here; it is filled by loadEntries, which runs from onResume after
        // onCreate has finished.
        listView = findViewById(R.id.main_list_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar back arrow enabled in onCreate arrives as android.R.id.home and simply
            // closes the screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add_log:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void loadEntries() {
        // Both lists are read fresh on every call, so records added or edited in the editor
        // screens appear when this activity resumes.
        ArrayList<SymptomLog> logArray = DatabaseHelper.getInstance(HistoryListActivity.this).getAllLogEntries();
        ArrayList<DoseRecord> medArray = DatabaseHelper.getInstance(HistoryListActivity.this).getAllMedicineEntries();

        // combine symptom logs and med entries into one array with timestamps to sort
        ArrayList<Object> itemsArray = new ArrayList<>();
        // Holding both types in an ArrayList<Object> lets one adapter show them interleaved. Every
        // element must be either a SymptomLog or a DoseRecord, since the comparator and getView
        // cast anything that is not a SymptomLog to DoseRecord.
        itemsArray.addAll(logArray);
        itemsArray.addAll(medArray);

        TextView placeholderLabel = findViewById(R.id.placeholder_label);
        // The empty-state label shows only when both lists are empty, for example 0 logs and 0
        // doses; a single entry of either kind hides it.
        if(logArray.size() + medArray.size() > 0) {
            placeholderLabel.setVisibility(View.GONE);
        } else {
            placeholderLabel.setVisibility(View.VISIBLE);
        }

        // newest entries first
        Collections.sort(itemsArray, new Comparator<Object>() {
            @Override
            public int compare(final Object object1, final Object object2) {
                long date1, date2;

                // Exact class comparison, so only objects whose class is SymptomLog itself take
                // this branch; everything else goes through the DoseRecord cast.
                if(object1.getClass() == SymptomLog.class) {
                    date1 = ((SymptomLog)object1).getDate();
                } else {
                    date1 = ((DoseRecord)object1).getDate();
                }

                if(object2.getClass() == SymptomLog.class) {
                    date2 = ((SymptomLog)object2).getDate();
                } else {
                    date2 = ((DoseRecord)object2).getDate();
                }

                // Arguments are reversed to get descending order: for dates 100 and 200, comparing
                // the first to the second returns Long.compare(200, 100) = 1, so the entry dated
                // 200 sorts first. Long.compare also avoids the overflow that subtracting two long
                // dates and casting to int could cause.
                return Long.compare(date2, date1);
            }
        });

        if(adapter == null) {
            adapter = new HistoryListAdapter(itemsArray);
            listView.setAdapter(adapter);
        } else {
            // setItems replaces the list and calls notifyDataSetChanged so the ListView redraws in
            // the new order.
            adapter.setItems(itemsArray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout adLayout = findViewById(R.id.adView);

        // Reloading on every resume refreshes the list after returning from the log or medicine
        // editors.
        loadEntries();
    }

    /**
     * Adapter over the mixed list; it keeps the list reference it is given, and getItem indexes
     * straight into it.
     */
    private class HistoryListAdapter extends BaseAdapter {

        private ArrayList<Object> items;

        private HistoryListAdapter(ArrayList<Object> array) {
            this.items = array;
        }

        void setItems(ArrayList<Object> array) {
            items = array;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows come in as convertView, so every view and listener below is set again
            // for each position, overwriting whatever the row showed before.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_log_entry, parent, false);
            }

            TextView timeLabel = convertView.findViewById(R.id.time);
            TextView dayLabel = convertView.findViewById(R.id.day_and_date);
            ImageView noteImage = convertView.findViewById(R.id.note);
            TextView noteText = convertView.findViewById(R.id.note_text);
            ImageView typeImage = convertView.findViewById(R.id.type);

            // Same exact-class test as the sort comparator; each branch sets the type icon, click
            // and long-click handlers, time, date and note for its kind of record.
            if(getItem(position).getClass() == SymptomLog.class) {
                final SymptomLog entry = (SymptomLog) getItem(position);

                typeImage.setImageDrawable(ContextCompat.getDrawable(HistoryListActivity.this, R.drawable.badge));

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A one-option list dialog; tapping its single item deletes the entry.
                        CharSequence[] items = {"Remove"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // entry is captured when the row is drawn, so the dialog deletes
                                // the record bound to this row at that time; loadEntries then
                                // re-reads both tables and rebuilds the list.
                                DatabaseHelper.getInstance(HistoryListActivity.this).deleteLogEntry(entry);
                                loadEntries();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HistoryListActivity.this, CreateLogActivity.class);
                        // The editor receives the record's id under the "id" extra; medicine rows
                        // below use the same key with CreateMedicineEntryActivity.
                        intent.putExtra("id", entry.getId());
                        startActivity(intent);
                    }
                });

                // Both labels come from the same date value, which RefluxHelper formats once as a
                // time and once as a day and date.
                timeLabel.setText(RefluxHelper.formatTime(entry.getDate()));
                dayLabel.setText(RefluxHelper.formatDate(entry.getDate()));

                // show note if exists
                if(entry.getNotes() != null && !entry.getNotes().isEmpty()) {
                    // Null and empty notes are treated alike, so only non-empty text makes the
                    // note visible.
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(entry.getNotes());
                } else {
                    // Hiding and clearing the text keeps a recycled row from showing a note that
                    // belonged to another entry.
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
            } else {
                // Any item that is not a SymptomLog is treated as a DoseRecord.
                final DoseRecord entry = (DoseRecord) getItem(position);

                typeImage.setImageDrawable(ContextCompat.getDrawable(HistoryListActivity.this, R.drawable.ic_medicine));

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CharSequence[] items = {"Remove"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryListActivity.this);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Mirrors the symptom branch but deletes through
                                // deleteMedicineEntry, then reloads the combined list the same
                                // way.
                                DatabaseHelper.getInstance(HistoryListActivity.this).deleteMedicineEntry(entry);
                                loadEntries();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        return true;
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Medicine rows open the medicine editor rather than CreateLogActivity.
                        Intent intent = new Intent(HistoryListActivity.this, CreateMedicineEntryActivity.class);
                        intent.putExtra("id", entry.getId());
                        startActivity(intent);
                    }
                });

                timeLabel.setText(RefluxHelper.formatTime(entry.getDate()));
                dayLabel.setText(RefluxHelper.formatDate(entry.getDate()));

                // show note if exists
                if(entry.getNotes() != null && !entry.getNotes().isEmpty()) {
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(entry.getNotes());
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }
            }

            return convertView;
        }
    }
}
