/*
 * Lists the stored alarms, lets the user enable, disable or delete each one, and opens
 * CreateAlarmActivity from the floating button. AlarmStore holds the alarms. The list adapter only
 * keeps a snapshot of them, which is refreshed in onResume and again after every toggle or delete.
 * Each row's checkbox and remove control write to AlarmStore first and then reload the adapter
 * from it. The base context is wrapped with ViewPump, so view inflation in this activity goes
 * through its interceptors.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.reminders.alarms.managers.AlarmStore;
import common.reminders.alarms.models.Alarm;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        // toolbar stuff
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Notification Manager");

        // initialize fab
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alarms are created in the other activity; they show up here because onResume
                // rebuilds the list when the user comes back.
                Intent i = new Intent(AlarmActivity.this, CreateAlarmActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply finishes, which returns to whichever screen started this
                // one.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ListView lv = findViewById(R.id.alarm_list);
        // A new adapter is built on every resume, so alarms added or changed while this screen was
        // hidden appear without any other refresh.
        lv.setAdapter(new AlarmAdapter(this, AlarmStore.getInstance().getAlarms(this)));
    }

    /**
     * Keeps its own list field and overrides getCount and getItem so that reloadAlarms can swap in
     * a new list. The list held by ArrayAdapter itself stays the one passed to the constructor.
     */
    public class AlarmAdapter extends ArrayAdapter<Alarm> {
        private ArrayList<Alarm> alarms; // master list of alarms

        AlarmAdapter(Context ctx, ArrayList<Alarm> alarms) {
            super(ctx, 0, alarms);
            this.alarms = alarms;
        }

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Alarm getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids follow list order rather than alarm ids
            // and change after a reload.
            return position;
        }

        // reload alarms from the AlarmStore
        void reloadAlarms() {
            alarms = AlarmStore.getInstance().getAlarms(getContext());
            // Makes the ListView call getCount and getView again, now reading the newly loaded
            // list.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final Alarm alarm = getItem(position);
            // A recycled row is reused as is. Every view in it is set again below, so no value
            // from the previous alarm is left showing.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_alarm, parent, false);
            }

            // alarm view items
            TextView title = convertView.findViewById(R.id.alarm_title);
            TextView description = convertView.findViewById(R.id.alarm_description);
            TextView startTime = convertView.findViewById(R.id.start_time);
            TextView interval = convertView.findViewById(R.id.interval);
            CheckBox checkBox = convertView.findViewById(R.id.enable_disable);
            View remove = convertView.findViewById(R.id.alarm_remove);

            title.setText(alarm.getTitle()); // title
            description.setText(alarm.getDescription()); // description
            startTime.setText(alarm.getStartTime()); // start time
            // Each conversion truncates. For example, 1,800,000 ms gives "30m", exactly 60 minutes
            // still gives "60m", 90 minutes falls through to toHours and gives "1h", and 36 hours
            // gives "1d".
            if (TimeUnit.MILLISECONDS.toMinutes(alarm.getInterval()) <= 60) { // milliseconds to minutes
                interval.setText(TimeUnit.MILLISECONDS.toMinutes(alarm.getInterval()) + "m"); // interval
            } else if (TimeUnit.MILLISECONDS.toHours(alarm.getInterval()) <= 24) { // milliseconds to hours
                interval.setText(TimeUnit.MILLISECONDS.toHours(alarm.getInterval()) + "h"); // interval
            } else {
                interval.setText(TimeUnit.MILLISECONDS.toDays(alarm.getInterval()) + "d"); // interval
            }
            // detach the listener of a recycled view before setting the state
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(alarm.isEnabled());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AlarmStore.getInstance().enableAlarm(AlarmActivity.this, alarm.getId());
                    } else {
                        AlarmStore.getInstance().disableAlarm(AlarmActivity.this, alarm.getId());
                    }
                    // Reloads from the store so the row shows the state that was actually saved.
                    reloadAlarms();
                }
            });
            if (alarm.getId() == 1) {
                remove.setVisibility(View.INVISIBLE); // alarm with id 1 cannot be removed
            } else {
                // Reset explicitly, because a recycled row may have been hidden earlier for alarm
                // 1.
                remove.setVisibility(View.VISIBLE);
            }
            remove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlarmStore.getInstance().deleteAlarm(AlarmActivity.this, alarm.getId()); // delete alarm
                    reloadAlarms();
                    // analytics
                    Bundle params = new Bundle(); // set params
                    // The alarm captured when the row was bound is still readable after the store
                    // has deleted it, so its interval can be logged.
                    params.putString("interval", String.valueOf(alarm.getInterval()));
                    FirebaseAnalytics.getInstance(AlarmActivity.this).logEvent("alarm_delete", params);
                }
            });
            return convertView;
        }
    }

}
