package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxConstants;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagEditor;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * Creates or edits one SymptomLog. An "id" extra loads that log; otherwise a new one is dated by
 * the "date" extra (ms), else now. The "parent" extra names the calling screen and is not needed
 * here.
 */
public class CreateLogActivity extends AppCompatActivity {

    private SymptomLog log;
    private boolean isNew = false;
    private Calendar calendar = Calendar.getInstance();

    private TextView severityLabel;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        RefluxHelper.confirmDiscard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_log);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        String id = getIntent().getStringExtra("id");
        if (id != null) {
            log = DatabaseHelper.getInstance(this).getLogEntry(id);
        } else {
            log = new SymptomLog();
            log.setDate(getIntent().getLongExtra("date", new Date().getTime()));
            isNew = true;
        }
        calendar.setTimeInMillis(log.getDate());

        // date and time
        RefluxHelper.bindDateTimeButtons(this, calendar, findViewById(R.id.date_button),
                findViewById(R.id.time_button));

        // severity 0-10
        severityLabel = findViewById(R.id.severity_label);
        SeekBar severityBar = findViewById(R.id.severity_seekbar);
        severityBar.setMax(10);
        severityBar.setProgress(log.getSeverity());
        severityLabel.setText("Severity: " + log.getSeverity());
        severityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                log.setSeverity(progress);
                severityLabel.setText("Severity: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // tags: each editor writes its set back into the log as it changes
        new TagEditor(this, findViewById(R.id.symptoms_container), RefluxConstants.symptoms, log.getSymptoms(), new TagEditor.OnTagsChangedListener() {
            @Override
            public void onTagsChanged(Set<String> selectedTags) {
                log.setSymptoms(selectedTags);
            }
        });
        new TagEditor(this, findViewById(R.id.triggers_container), RefluxConstants.triggers, log.getTriggers(), new TagEditor.OnTagsChangedListener() {
            @Override
            public void onTagsChanged(Set<String> selectedTags) {
                log.setTriggers(selectedTags);
            }
        });
        String[] foods = DatabaseHelper.getInstance(this).getFoodItemNames().toArray(new String[0]);
        new TagEditor(this, findViewById(R.id.foods_container), foods, log.getRecentFoods(), new TagEditor.OnTagsChangedListener() {
            @Override
            public void onTagsChanged(Set<String> selectedTags) {
                log.setRecentFoods(selectedTags);
            }
        });

        EditText notesEt = findViewById(R.id.notes_et);
        notesEt.setText(log.getNotes());

        if (isNew) {
            setTitle("New log");
        } else {
            setTitle("Edit log");
        }
    }

    // call on save button tap
    private void saveLog() {
        log.setDate(calendar.getTimeInMillis());
        log.setNotes(((EditText) findViewById(R.id.notes_et)).getText().toString());

        // a stored id is replaced, so an edit saves over the same row
        DatabaseHelper.getInstance(this).insertLogEntry(log);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_type, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                RefluxHelper.confirmDiscard(this);
                return true;
            case R.id.action_save_log:
                saveLog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
