/*
 * A Robolectric test of the information screen reached from the home drawer. It puts two foods
 * into the Firebase Realtime Database and opens the info screen from the intent that home starts.
 * It checks the version text, then follows the OK shortcut into the search screen. Among the
 * listed foods it expects only Oatmeal (9 good, 1 bad votes) and not Coffee (1 good, 9 bad).
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // a device has an Android id; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Writes one food under foods/<id>: the name, the category "Breakfast" and the two vote
     * counts, under the short child keys shown.
     */
    private static void putFood(String id, String name, int good, int bad) {
        DatabaseReference food = FirebaseDatabase.getInstance().getReference().child("foods").child(id);
        food.child("n").setValue(name);
        food.child("c").setValue("Breakfast");
        food.child("v").child("g").setValue(good);
        food.child("v").child("b").setValue(bad);
    }

    @Test
    public void drawerInfoShowsVersionsAndOkShortcutSearchesOkFoods() {
        putFood("oatmeal", "Oatmeal", 9, 1);
        putFood("coffee", "Coffee", 1, 9);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        NavigationView navigation = home.findViewById(R.id.navigation);
        // The drawer item is selected by calling the handler directly; the info screen is then
        // built from the intent home started.
        home.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_information));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        String text = ((TextView) info.findViewById(R.id.app_version_tv)).getText().toString();
        assertTrue(text, text.startsWith("Device: "));
        // Only the device prefix and the fixed app-version line are checked, since the device and
        // OS values depend on the machine running the test.
        assertTrue(text, text.contains("\nApp version: 1.0\nOS version: "));

        info.findViewById(R.id.ok).performClick();
        Intent search = shadowOf(info).getNextStartedActivity();
        SearchItemActivity activity = Robolectric.buildActivity(SearchItemActivity.class, search).setup().get();
        TestSupport.idle();
        // Only MedicationReview items are collected; any other item type in the adapter is
        // ignored.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MedicationReview) {
                shown.add(((MedicationReview) adapter.getItem(i)).getName());
            }
        }
        assertEquals(Arrays.asList("Oatmeal"), shown);
    }
}
