/*
 * Robolectric tests that drive ProfileActivity through its buttons and dialogs. Each edit is
 * checked in three places: the screen's text views, the values RefluxHelper reads back, and the
 * Firebase database under profiles/dev1. setUp fixes the device id before the activity is built.
 * Every action is followed by TestSupport.idle before anything is asserted. The read and
 * pickCondition helpers do the database reads and the search-dialog steps that both tests share.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The id is set before the activity is built, because every database path the tests read
        // contains dev1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev1");
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.idle();
    }

    private static String read(String path) {
        // This is a one-element array because the anonymous listener may only capture effectively
        // final locals. The slot stays null if onCancelled runs or the listener has not fired when
        // idle returns.
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // For a node that does not exist, getValue gives null. The removal test
                        // relies on this in its assertNull.
                        value[0] = snapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestSupport.idle();
        return value[0];
    }

    /** Opens the search dialog, types the text and picks the first row left. */
    private ListView pickCondition(String typed) {
        activity.findViewById(R.id.add_condition_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        LinearLayout box = (LinearLayout) root.getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(typed);
        ListView list = (ListView) box.getChildAt(1);
        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        return list;
    }

    private LinearLayout conditionRows() {
        return activity.findViewById(R.id.conditions_list);
    }

    @Test
    public void editsGenderBirthdayAndConditions() {
        activity.findViewById(R.id.edit_gender_btn).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the gender list is the one the assertions expect to come out as "female".
        genders.getListView().performItemClick(null, 1, 1);
        TestSupport.idle();
        assertEquals("female", ((TextView) activity.findViewById(R.id.my_gender)).getText().toString());
        assertEquals("female", RefluxHelper.getGender(activity));
        assertEquals("female", read("profiles/dev1/gnd"));

        activity.findViewById(R.id.edit_bday_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 2, 7) is 7 March. It is shown and stored as
        // "1990/3/7", with the month plus one and no zero padding.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("1990/3/7", ((TextView) activity.findViewById(R.id.my_birthday)).getText().toString());
        assertEquals("1990/3/7", read("profiles/dev1/bd"));
        // Reopening the picker checks that the saved date is loaded back in, again as month 2 in
        // zero-based form.
        activity.findViewById(R.id.edit_bday_btn).performClick();
        DatePicker reopened = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1990, reopened.getYear());
        assertEquals(2, reopened.getMonth());
        assertEquals(7, reopened.getDayOfMonth());

        ListView narrowed = pickCondition("preg");
        // Typing "preg" leaves a single row, so the row added to the conditions list must be
        // "Pregnancy".
        assertEquals(1, narrowed.getAdapter().getCount());
        assertEquals("Pregnancy", ((TextView) ((ViewGroup) conditionRows().getChildAt(0))
                .findViewById(R.id.condition_name)).getText().toString());
        assertEquals(Collections.singleton("Pregnancy"), RefluxHelper.getConditionSet(activity));
        // A condition is stored as a child named after it, with the value "yes".
        assertEquals("yes", read("profiles/dev1/cnd/Pregnancy"));
    }

    @Test
    public void addingAConditionTwiceKeepsOneAndRemovingClearsIt() {
        pickCondition("preg");
        // "PREG" matches the same entry because the filter ignores case. The activity must not add
        // a second row or a second entry to the set.
        pickCondition("PREG");
        assertEquals(1, conditionRows().getChildCount());
        assertEquals(Collections.singleton("Pregnancy"), RefluxHelper.getConditionSet(activity));

        View row = conditionRows().getChildAt(0);
        // Deleting the row has to clear all three places: the row, the preference set and the
        // database node, which reads back as null.
        row.findViewById(R.id.condition_delete).performClick();
        TestSupport.idle();
        assertEquals(0, conditionRows().getChildCount());
        assertTrue(RefluxHelper.getConditionSet(activity).isEmpty());
        assertNull(read("profiles/dev1/cnd/Pregnancy"));
    }
}
