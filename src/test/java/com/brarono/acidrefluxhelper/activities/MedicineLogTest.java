/*
 * Robolectric tests of recording medicine. They cover saving a dose with a new medication type as
 * a premium user, copying the last dose from the home dialog, refusing a dose without a type or a
 * type without a name, and listing types by name. Screens are chained by hand: a test takes the
 * intent one screen started and builds the next activity from it with open(). Results are fed back
 * to the caller through receiveResult. backendValue reads one path of the Firebase Realtime
 * Database to check what was written there.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.MedicationType;
import com.brarono.library.billing.BillingManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MedicineLogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev7");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent builds the activity with Robolectric's default intent; in both cases the
        // activity is set up and idled before it is returned.
        T activity = (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** Opens home and taps the medicine button. */
    private static MainActivity tapMedicineButton() {
        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.create_medication).performClick();
        TestSupport.idle();
        return home;
    }

    private static Object backendValue(String path) {
        // The one-element array lets the anonymous listener pass the value out. It is read after
        // the idle call, so if the listener has not run by then, or the read is cancelled, null is
        // returned.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        return value[0];
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void premiumDoseOfNewTypeSavesAndTagsProfile() {
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        MainActivity home = tapMedicineButton();
        // no doses yet: the entry screen opens at once
        CreateMedicineEntryActivity entry = open(CreateMedicineEntryActivity.class, shadowOf(home).getNextStartedActivity());

        entry.findViewById(R.id.new_type_button).performClick();
        // The type screen was started for a result, so its intent comes from
        // getNextStartedActivityForResult and is reused as the request when the result is
        // delivered.
        Intent typeIntent = shadowOf(entry).getNextStartedActivityForResult().intent;
        CreateMedicineTypeActivity type = open(CreateMedicineTypeActivity.class, typeIntent);
        setText(type, R.id.name_et, "Omeprazole");
        shadowOf(type).clickMenuItem(R.id.action_save_log);
        // Saving a named type should finish with RESULT_OK and a "med" extra; that extra is later
        // compared with the saved dose's medication id.
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        String med = shadowOf(type).getResultIntent().getStringExtra("med");
        // Delivers the type screen's result to the entry screen, which should then select the new
        // type in its spinner.
        shadowOf(entry).receiveResult(typeIntent, Activity.RESULT_OK, shadowOf(type).getResultIntent());

        assertEquals("Omeprazole", ((Spinner) entry.findViewById(R.id.type_spinner)).getSelectedItem());
        setText(entry, R.id.dosage_et, "20");
        shadowOf(entry).clickMenuItem(R.id.action_save_log);
        TestSupport.idle();

        ArrayList<DoseRecord> doses = DatabaseHelper.getInstance(entry).getAllMedicineEntries();
        assertEquals(1, doses.size());
        assertEquals(med, doses.get(0).getMedicationId());
        assertEquals("20", doses.get(0).getDosage());
        // The profile path uses the Android id set in setUp, "dev7", and the type name in lower
        // case.
        assertEquals("yes", backendValue("profiles/dev7/med/omeprazole"));
    }

    @Test
    public void dialogOffersCopyWhichSavesSecondRowWithNewId() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertMedicineType(new MedicationType("t0", "Antacid", null)); // listed first
        MedicationType omeprazole = new MedicationType();
        omeprazole.setName("Omeprazole");
        db.insertMedicineType(omeprazole);
        DoseRecord first = new DoseRecord();
        first.setMedicationId(omeprazole.getId());
        first.setDosage("20");
        first.setNotes("with water");
        first.setDate(1500000000000L);
        db.insertMedicineEntry(first);

        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        MainActivity home = tapMedicineButton();
        // With one earlier dose on record, the medicine button should show a dialog instead of
        // opening the entry screen at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The container of the option rows is found two parents up from the first option text.
        ViewGroup options = (ViewGroup) ((View) dialog.findViewById(R.id.option_text).getParent()).getParent();
        assertEquals(2, options.getChildCount());
        // The copy option names the earlier dose's type and its dosage with an "mg" suffix.
        assertEquals("Copy Omeprazole, 20mg", ((TextView) options.getChildAt(0).findViewById(R.id.option_text)).getText().toString());
        assertEquals("New entry", ((TextView) options.getChildAt(1).findViewById(R.id.option_text)).getText().toString());
        options.getChildAt(0).performClick();
        TestSupport.idle();

        CreateMedicineEntryActivity entry = open(CreateMedicineEntryActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(entry).clickMenuItem(R.id.action_save_log);
        TestSupport.idle();

        ArrayList<DoseRecord> doses = db.getAllMedicineEntries();
        assertEquals(2, doses.size());
        // The copy is expected first in the list; first's date is a fixed past value, so a copy
        // dated at the tap is later.
        DoseRecord copy = doses.get(0);
        // A different id means a second row was added rather than the first one overwritten.
        assertNotEquals(first.getId(), copy.getId());
        assertEquals(omeprazole.getId(), copy.getMedicationId());
        assertEquals("20", copy.getDosage());
        assertEquals("with water", copy.getNotes());
        assertTrue(copy.getDate() > first.getDate()); // dated at the tap
    }

    @Test
    public void doseWithoutTypeAndTypeWithoutNameAreRefused() {
        // No type exists, so saving with only a dosage should show a toast, keep the screen open
        // and store nothing.
        CreateMedicineEntryActivity entry = open(CreateMedicineEntryActivity.class, null);
        setText(entry, R.id.dosage_et, "20");
        shadowOf(entry).clickMenuItem(R.id.action_save_log);
        assertEquals("Please choose a medication type", ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        assertTrue(DatabaseHelper.getInstance(entry).getAllMedicineEntries().isEmpty());

        CreateMedicineTypeActivity type = open(CreateMedicineTypeActivity.class, null);
        // Saving a type with no name should show a message dialog instead, again keeping the
        // screen open and storing nothing.
        shadowOf(type).clickMenuItem(R.id.action_save_log);
        Dialog noName = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) noName.findViewById(android.R.id.message)).getText().toString().startsWith("A medication type must have a name"));
        assertFalse(type.isFinishing());
        assertTrue(DatabaseHelper.getInstance(type).getMedicineTypes().isEmpty());
    }

    @Test
    public void namedTypesSaveAndListSortedByName() {
        ActivityController<MedicationListActivity> controller = Robolectric.buildActivity(MedicationListActivity.class).setup();
        MedicationListActivity list = controller.get();
        // The placeholder label shows while no types are stored.
        assertEquals(View.VISIBLE, list.findViewById(R.id.placeholder_label).getVisibility());

        // The names are added as "zantac" then "Antacid", so the expected order, Antacid first,
        // differs from the order they were added.
        for (String name : new String[]{"zantac", "Antacid"}) {
            shadowOf(list).clickMenuItem(R.id.action_add_log);
            CreateMedicineTypeActivity type = open(CreateMedicineTypeActivity.class, shadowOf(list).getNextStartedActivity());
            setText(type, R.id.name_et, name);
            shadowOf(type).clickMenuItem(R.id.action_save_log);
        }
        // The list is checked after a pause and resume, by which point it should hide the
        // placeholder and show both types.
        controller.pause().resume();

        ListView rows = list.findViewById(R.id.medication_list);
        assertEquals(View.GONE, list.findViewById(R.id.placeholder_label).getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Antacid", ((MedicationType) rows.getAdapter().getItem(0)).getName());
        assertEquals("zantac", ((MedicationType) rows.getAdapter().getItem(1)).getName());
    }
}
