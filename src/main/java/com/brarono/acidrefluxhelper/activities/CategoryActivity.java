package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lists the distinct categories of the local food items, sorted. The tapped one goes back to the
 * caller as the "category" extra with RESULT_OK.
 */
public class CategoryActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setTitle("Categories");

        final TreeSet<String> categories = new TreeSet<>();
        for (final MedicationReview review : DatabaseHelper.getInstance(this).getAllFoodItems()) {
            categories.add(review.getCategory());
        }

        final ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(categories)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                final Intent data = new Intent();
                data.putExtra("category", (String) parent.getItemAtPosition(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
