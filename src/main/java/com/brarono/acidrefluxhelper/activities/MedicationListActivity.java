/*
 * Shows the stored medication types as a list sorted by name, with a placeholder label when there
 * are none. onCreate sets the layout and caches the ListView, and onResume calls refreshList,
 * which reloads the types from DatabaseHelper each time the screen returns to the foreground. The
 * inner adapter is created on the first refresh; after that only its item list is swapped. Tapping
 * a row opens CreateMedicineTypeActivity with that type's id as the "id" extra, while the add menu
 * item opens the same activity without that extra.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationType;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MedicationListActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set in onCreate; refreshList depends on it, which holds because onResume always follows
     * onCreate.
     */
    private ListView medicationListView;
    private MedicationAdapter adapter;

    /**
     * Reloads every type, toggles the placeholder, then sorts before handing the list to the
     * adapter, so the list is already ordered when it is first drawn.
     */
    public void refreshList() {
        ArrayList<MedicationType> list = DatabaseHelper.getInstance(this).getMedicineTypes();
        TextView placeholderLabel = findViewById(R.id.placeholder_label);



        // The placeholder is hidden when at least one type exists and shown otherwise; an empty
        // list is still passed on so that any old rows are cleared.
        if (list.size() > 0) {
            placeholderLabel.setVisibility(View.GONE);
        } else {
            placeholderLabel.setVisibility(View.VISIBLE);
        }

        // sort names alphabetical
        Collections.sort(list, new Comparator<MedicationType>() {
            @Override
            public int compare(MedicationType medicationType, MedicationType t1) {
                return medicationType.getName().compareToIgnoreCase(t1.getName());
            }
        });

        // The adapter is built only on the first call; later calls replace its list and notify the
        // ListView instead of setting a new adapter.
        if (adapter == null) {
            adapter = new MedicationAdapter(list);
            medicationListView.setAdapter(adapter);
        } else {
            adapter.updateItems(list);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump act on the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById for the ListView below works only after this layout is set.
        setContentView(R.layout.activity_mediciation_listing);

        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.medicationListView = findViewById(R.id.medication_list);
        setTitle("My medication types");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.medication_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add item opens the editor with no "id" extra, unlike a row tap; the home arrow
        // enabled in onCreate just finishes this screen.
        switch (id) {
            case R.id.action_add_log:
                startActivity(new Intent(this, CreateMedicineTypeActivity.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate reloads the list each time the user comes back
        // from the editor.
        refreshList();
    }

    /**
     * Keeps the sorted list it was last given as a reference, without copying it.
     */
    private class MedicationAdapter extends BaseAdapter {

        private ArrayList<MedicationType> items;

        MedicationAdapter(ArrayList<MedicationType> items) {
            this.items = items;
        }

        public MedicationType getItem(int position) {
            return this.items.get(position);
        }

        void updateItems(ArrayList<MedicationType> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position through getItem.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled row is reused when the ListView supplies one, so every field below must
            // be set again for each position.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_medication_type, parent, false);
            } else {
                view = convertView;
            }

            TextView typeName = view.findViewById(R.id.medication_name);
            TextView typeDesc = view.findViewById(R.id.medication_description);

            final MedicationType medicationType = getItem(position);

            typeName.setText(medicationType.getName());

            // The description is shown only for non-empty text; the GONE branch clears any
            // description left on a recycled view by an earlier item.
            if (medicationType.getDescription() != null && !medicationType.getDescription().isEmpty()) {
                typeDesc.setVisibility(View.VISIBLE);
                typeDesc.setText(medicationType.getDescription());
            } else {
                typeDesc.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind and captures this position's type, so a
            // recycled row opens the correct record.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(MedicationListActivity.this, CreateMedicineTypeActivity.class);
                    myIntent.putExtra("id", medicationType.getId());
                    startActivity(myIntent);
                }
            });

            return view;
        }
    }
}
