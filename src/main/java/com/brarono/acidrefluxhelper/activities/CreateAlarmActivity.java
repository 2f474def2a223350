package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;

import alarms.callback.AlarmCallback;
import common.reminders.alarms.managers.AlarmStore;
import common.reminders.alarms.models.Alarm;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.TimeUnit;

/**
 * Creates a reminder (title, description, start time, interval). Saving schedules it under a new
 * id, above every stored one and never 1 (the default reminder), and closes the screen;
 * AlarmActivity rereads the list when it resumes.
 */
public class CreateAlarmActivity extends AppCompatActivity {

    private static final int[] INTERVAL_HOURS = {1, 2, 4, 6, 8, 12, 24};
    private static final int DEFAULT_INTERVAL_INDEX = 6; // 24 h

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_alarm);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("New reminder");

        TimePicker timePicker = findViewById(R.id.alarm_time);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(12);
        timePicker.setCurrentMinute(0);

        String[] labels = new String[INTERVAL_HOURS.length];
        for (int i = 0; i < INTERVAL_HOURS.length; i++) {
            labels[i] = "Every " + INTERVAL_HOURS[i] + " h";
        }
        Spinner intervalSpinner = findViewById(R.id.alarm_interval);
        intervalSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, labels));
        intervalSpinner.setSelection(DEFAULT_INTERVAL_INDEX);

        findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarm();
            }
        });
    }

    private void saveAlarm() {
        String title = ((EditText) findViewById(R.id.alarm_title_et)).getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, "Please enter a title for the reminder", Toast.LENGTH_SHORT).show();
            return;
        }
        String description = ((EditText) findViewById(R.id.alarm_description_et)).getText().toString();
        TimePicker timePicker = findViewById(R.id.alarm_time);
        int hours = INTERVAL_HOURS[((Spinner) findViewById(R.id.alarm_interval)).getSelectedItemPosition()];

        // a new id above every stored one; 1 is the default reminder
        int id = 2;
        for (Alarm alarm : AlarmStore.getInstance().getAlarms(this)) {
            id = Math.max(id, alarm.getId() + 1);
        }

        AlarmStore.getInstance().scheduleAlarm(this,
                id,
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute(),
                TimeUnit.HOURS.toMillis(hours),
                title,
                description,
                MainActivity.class,
                new AlarmCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        finish();
                    }

                    @Override
                    public void onFailure(Object o) {
                        Toast.makeText(CreateAlarmActivity.this,
                                "The reminder could not be saved", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
