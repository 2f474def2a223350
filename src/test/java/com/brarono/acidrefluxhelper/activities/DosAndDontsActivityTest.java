/*
 * Robolectric tests of the community triggers screen, backed by Firebase Realtime Database.
 * trigger seeds triggers/<id> with t, d, s and the vote counts v/y and v/n. read fetches one value
 * back as a Long. row asks the list adapter for a fresh view, so it shows the current data. Each
 * action is followed by TestSupport.idle, so database callbacks and UI updates have run before
 * values are read.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DosAndDontsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static void trigger(String id, String name, String detail, String suggestion, int ups, int downs) {
        // A slash in the child path creates the nested id node under "triggers".
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("triggers/" + id);
        ref.child("t").setValue(name);
        ref.child("d").setValue(detail);
        ref.child("s").setValue(suggestion);
        ref.child("v/y").setValue(ups);
        ref.child("v/n").setValue(downs);
    }

    private static Long read(String path) {
        // The one-element array lets the listener set a result from inside the anonymous class. It
        // stays null if nothing is stored at the path.
        final Long[] value = new Long[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue(Long.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The single-value listener only fires while pending work runs, so idling comes before the
        // value is returned.
        TestSupport.idle();
        return value[0];
    }

    private static DosAndDontsActivity open() {
        DosAndDontsActivity activity = Robolectric.buildActivity(DosAndDontsActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    /** The row as the list's adapter draws it now. */
    private static View row(DosAndDontsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.triggers_list);
        // Passing a null convertView makes the adapter build a new view from its current data
        // instead of reusing one drawn earlier.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTriggersAndCountsAnUpVote() {
        trigger("t1", "Coffee", "Relaxes the valve", "Try decaf", 4, 1);
        trigger("t2", "Late meals", "Lying down full", "Eat 3h before bed", 2, 0);
        DosAndDontsActivity activity = open();

        ListView list = activity.findViewById(R.id.triggers_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Coffee", text(first, R.id.name));
        assertEquals("Relaxes the valve", text(first, R.id.detail));
        assertEquals("Try decaf", text(first, R.id.suggestion));
        assertEquals("4", text(first, R.id.ups));
        assertEquals("1", text(first, R.id.downs));
        View second = row(activity, 1);
        assertEquals("Late meals", text(second, R.id.name));
        assertEquals("Eat 3h before bed", text(second, R.id.suggestion));
        assertEquals("2", text(second, R.id.ups));

        // An up-vote on the first row moves Coffee's stored v/y from 4 to 5, and a freshly built
        // row shows the same 5.
        first.findViewById(R.id.upvote_btn).performClick();
        TestSupport.idle();
        assertEquals(Long.valueOf(5), read("triggers/t1/v/y"));
        assertEquals("5", text(row(activity, 0), R.id.ups));
    }

    @Test
    public void aLaterDownVoteMovesTheVoteFromUpToDown() {
        trigger("t1", "Coffee", "Relaxes the valve", "Try decaf", 4, 1);
        DosAndDontsActivity activity = open();

        // Up then down from the same user: v/y goes 4 to 5 and back to 4, and v/n goes 1 to 2. The
        // vote moves rather than adding a second one.
        row(activity, 0).findViewById(R.id.upvote_btn).performClick();
        TestSupport.idle();
        row(activity, 0).findViewById(R.id.downvote_btn).performClick();
        TestSupport.idle();

        assertEquals(Long.valueOf(4), read("triggers/t1/v/y"));
        assertEquals(Long.valueOf(2), read("triggers/t1/v/n"));
        assertEquals("4", text(row(activity, 0), R.id.ups));
        assertEquals("2", text(row(activity, 0), R.id.downs));
    }

    /**
     * Opens the tip dialog, fills in the text and presses the positive button, then idles so the
     * write and the toast happen.
     */
    private static void suggest(DosAndDontsActivity activity, String tip) {
        activity.findViewById(R.id.add_tip_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tip_to_add)).setText(tip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void anEmptyTipIsRefusedAndATipIsCounted() {
        trigger("t1", "Coffee", "Relaxes the valve", "Try decaf", 0, 0);
        DosAndDontsActivity activity = open();

        suggest(activity, "");
        assertEquals("Requested reflux tip cannot be empty!", ShadowToast.getTextOfLatestToast());
        // An empty tip shows the refusal toast and leaves the whole refluxtiprequests node absent.
        assertNull(read("refluxtiprequests"));

        suggest(activity, "Chew Gum");
        assertEquals("Suggestion received, thank you!", ShadowToast.getTextOfLatestToast());
        // "Chew Gum" is counted under the lowercased key "chew gum", starting at 1.
        assertEquals(Long.valueOf(1), read("refluxtiprequests/chew gum"));
    }

    @Test
    public void noTriggersShowsTheFailureToast() {
        // No triggers are seeded, so the load finds nothing, shows the failure toast and leaves
        // the list hidden.
        DosAndDontsActivity activity = open();

        assertEquals("Failed to load community triggers. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.triggers_list).getVisibility() == View.VISIBLE);
    }
}
