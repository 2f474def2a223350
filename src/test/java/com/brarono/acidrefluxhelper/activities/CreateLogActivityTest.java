/*
 * Robolectric tests of the log editor: creating a log from the home screen, editing a stored log,
 * and the discard prompt when leaving. open builds CreateLogActivity from an intent and drains
 * pending work. pickTag drives a tag row's picker dialog, and chips reads a row back. Each test
 * then checks what DatabaseHelper stored. The intent extras "id", "date" and "parent" select
 * between the new, edit and dated-new cases.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateLogActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // A fixed ANDROID_ID is put in after the reset, so any code reading the device id sees the
        // same value in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev6");
    }

    private static CreateLogActivity open(Intent intent) {
        CreateLogActivity activity = Robolectric.buildActivity(CreateLogActivity.class, intent).setup().get();
        // Idling lets work the activity posted during setup finish before any assertion looks at
        // its views.
        TestSupport.idle();
        return activity;
    }

    /** Opens a tag row's add tile, narrows the picker by the query and picks the first match. */
    private static void pickTag(Activity activity, int containerId, String query) {
        FlexboxLayout container = activity.findViewById(containerId);
        // The add tile is always the last child of a tag row. Clicking it opens the picker, which
        // is taken as the latest dialog.
        container.getChildAt(container.getChildCount() - 1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(android.R.id.edit)).setText(query);
        ListView list = picker.findViewById(android.R.id.list);
        // The query must narrow the list to exactly one entry, so a vague query fails here rather
        // than picking the wrong tag.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        TestSupport.idle();
        // Choosing an entry must also close the picker, or the next pickTag would find the old
        // dialog.
        assertFalse(picker.isShowing());
    }

    /** The chip texts of a tag row, the add tile left out. */
    private static List<String> chips(Activity activity, int containerId) {
        FlexboxLayout container = activity.findViewById(containerId);
        List<String> names = new ArrayList<>();
        // The loop stops one short of the child count, which skips the trailing add tile.
        for (int i = 0; i < container.getChildCount() - 1; i++) {
            names.add(((TextView) container.getChildAt(i).findViewById(R.id.tag_name)).getText().toString());
        }
        return names;
    }

    private static HashSet<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void symptomButtonLogSavesEveryField() {
        // Two foods are seeded under foods/<id>/n so the food picker has entries; the query "app"
        // matches only Apple.
        FirebaseDatabase.getInstance().getReference().child("foods").child("apple").child("n").setValue("Apple");
        FirebaseDatabase.getInstance().getReference().child("foods").child("banana").child("n").setValue("Banana");
        // The log is opened through the home screen's symptoms button, so the test uses the intent
        // that button really builds, which carries no date extra.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        home.findViewById(R.id.symptoms_btn).performClick();
        CreateLogActivity activity = open(shadowOf(home).getNextStartedActivity());
        assertEquals("New log", activity.getTitle().toString());

        ((SeekBar) activity.findViewById(R.id.severity_seekbar)).setProgress(6);
        pickTag(activity, R.id.symptoms_container, "heart");
        // "SOUR" still finds "sour taste", so the picker's match ignores case. The stored names
        // are lowercase, as the assertion below shows.
        pickTag(activity, R.id.symptoms_container, "SOUR");
        pickTag(activity, R.id.triggers_container, "smok");
        pickTag(activity, R.id.foods_container, "app");
        ((EditText) activity.findViewById(R.id.notes_et)).setText("after dinner");
        shadowOf(activity).clickMenuItem(R.id.action_save_log);
        assertTrue(activity.isFinishing());

        ArrayList<SymptomLog> logs = DatabaseHelper.getInstance(activity).getAllLogEntries();
        assertEquals(1, logs.size());
        SymptomLog log = logs.get(0);
        assertEquals(6, log.getSeverity());
        assertEquals(set("heartburn", "sour taste"), log.getSymptoms());
        assertEquals(set("smoking"), log.getTriggers());
        // The food is saved under its display name "Apple", not its key "apple".
        assertEquals(set("Apple"), log.getRecentFoods());
        assertEquals("after dinner", log.getNotes());
        // no date extra: the log is dated now
        assertTrue(Math.abs(System.currentTimeMillis() - log.getDate()) < 60000);
    }

    @Test
    public void editShowsStoredLogAndSavesOverItAfterChipRemoval() {
        SymptomLog stored = new SymptomLog();
        stored.setDate(1500000000000L);
        stored.setSeverity(6);
        stored.setSymptoms(set("heartburn", "sour taste"));
        stored.setTriggers(set("smoking"));
        stored.setNotes("before bed");
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // insertLogEntry is what gives the stored log the id that is read next.
        db.insertLogEntry(stored);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateLogActivity.class);
        // The "id" extra puts the screen in edit mode for that stored log; the title check
        // confirms it.
        intent.putExtra("id", stored.getId());
        CreateLogActivity activity = open(intent);
        assertEquals("Edit log", activity.getTitle().toString());
        SeekBar severity = activity.findViewById(R.id.severity_seekbar);
        assertEquals(6, severity.getProgress());
        // Compared as a set, because the order of the symptom chips is not part of the check.
        assertEquals(set("heartburn", "sour taste"), new HashSet<>(chips(activity, R.id.symptoms_container)));
        assertEquals(Arrays.asList("smoking"), chips(activity, R.id.triggers_container));
        assertEquals("before bed", ((EditText) activity.findViewById(R.id.notes_et)).getText().toString());
        assertEquals(RefluxHelper.formatDate(1500000000000L), ((Button) activity.findViewById(R.id.date_button)).getText().toString());

        // remove the "sour taste" chip by its delete mark
        FlexboxLayout symptoms = activity.findViewById(R.id.symptoms_container);
        // A chip's index in this list equals its child index, since the add tile is only at the
        // end.
        int index = chips(activity, R.id.symptoms_container).indexOf("sour taste");
        symptoms.getChildAt(index).findViewById(R.id.tag_delete).performClick();
        assertEquals(Arrays.asList("heartburn"), chips(activity, R.id.symptoms_container));
        severity.setProgress(3);
        shadowOf(activity).clickMenuItem(R.id.action_save_log);

        ArrayList<SymptomLog> logs = db.getAllLogEntries();
        assertEquals(1, logs.size());
        // Still one log with the same id, so saving in edit mode overwrote the stored row instead
        // of adding one.
        assertEquals(stored.getId(), logs.get(0).getId());
        assertEquals(3, logs.get(0).getSeverity());
        assertEquals(set("heartburn"), logs.get(0).getSymptoms());
        // The date is left as stored, even though severity and symptoms changed.
        assertEquals(1500000000000L, logs.get(0).getDate());
    }

    private static AlertDialog discardPrompt() {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Both exits must show this same discard message, checked against the string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_entry_detail),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        return prompt;
    }

    @Test
    public void leavingUnsavedAsksAndOnlyYesDiscards() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateLogActivity.class);
        // A new log opened with "parent" and "date" extras, as a dated entry started from history.
        intent.putExtra("parent", "history");
        intent.putExtra("date", 1500000000000L);
        CreateLogActivity activity = open(intent);
        // a new log on a chosen day takes that day
        assertEquals(RefluxHelper.formatDate(1500000000000L), ((Button) activity.findViewById(R.id.date_button)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.severity_seekbar)).setProgress(4);

        activity.onBackPressed();
        // The negative button keeps the editor open.
        discardPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(activity.isFinishing());

        // The toolbar's up item raises the same prompt. Only the positive answer finishes the
        // activity, and it saves nothing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        discardPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertTrue(DatabaseHelper.getInstance(activity).getAllLogEntries().isEmpty());
    }
}
