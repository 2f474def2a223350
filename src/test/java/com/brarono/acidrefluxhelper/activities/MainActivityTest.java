/*
 * Robolectric tests of the home screen. They check that each home button and drawer item starts
 * the expected screen. They check that resuming merges foods from the Firebase Realtime Database
 * into the local store while keeping the user's notes and rating. They also check that the premium
 * reminder dialog appears only when the stored last-shown time is old enough. Each test runs after
 * TestSupport.reset with a fixed Android id, builds MainActivity with Robolectric, and calls
 * TestSupport.idle before asserting.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.library.billing.BillingManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import common.reminders.alarms.managers.AlarmStore;
import ratingprompt.manager.RatingPromptManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // a device has an Android id; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Clicks the view and names the activity it started. */
    private static String clickTarget(Activity activity, int id) {
        // Takes one intent off the shadow's list of started activities; if the click started
        // nothing, that is null and getComponent throws.
        activity.findViewById(id).performClick();
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Robolectric draws no frames: let the slide's time pass, run its frame step, then its end. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        TestSupport.idle();
    }

    @Test
    public void homeStartsWithButtonsThatOpenEveryScreen() {
        // Sets up the content provider that initialises ProcessLifecycleOwner before home is
        // built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();

        int[] buttons = {R.id.search_button, R.id.symptoms_btn, R.id.create_medication,
                R.id.analysis_button, R.id.history_button, R.id.tips_button, R.id.hamburger_menu,
                R.id.feedback_button};
        for (int id : buttons) {
            TextView button = activity.findViewById(id);
            // Each listed button must be on screen and show non-empty text.
            assertTrue(button.isShown() && button.getText().length() > 0);
        }
        assertEquals(SearchItemActivity.class.getName(), clickTarget(activity, R.id.search_button));
        assertEquals(CreateLogActivity.class.getName(), clickTarget(activity, R.id.symptoms_btn));
        assertEquals(AnalysisActivity.class.getName(), clickTarget(activity, R.id.analysis_button));
        assertEquals(HistoryCalendarActivity.class.getName(), clickTarget(activity, R.id.history_button));
        assertEquals(DosAndDontsActivity.class.getName(), clickTarget(activity, R.id.tips_button));
        // medicine log: the store for a free user, the new-dose screen for a premium one
        assertEquals(StoreActivity.class.getName(), clickTarget(activity, R.id.create_medication));
        // The purchase is set partway through, so the same button is checked in the free state and
        // then in the premium state.
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        assertEquals(CreateMedicineEntryActivity.class.getName(), clickTarget(activity, R.id.create_medication));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        activity.findViewById(R.id.hamburger_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        int[] items = {R.id.nav_store, R.id.nav_information, R.id.nav_alarms, R.id.nav_profile,
                R.id.nav_medications};
        Class<?>[] screens = {StoreActivity.class, InfoActivity.class, AlarmActivity.class,
                ProfileActivity.class, MedicationListActivity.class};
        // items and screens are parallel arrays: selecting items[i] must start screens[i]. After
        // all five selections, the settled drawer is expected to be closed.
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(navigation));

        activity.findViewById(R.id.feedback_button).performClick();
        TestSupport.idle();
        // Feedback should show a dialog rather than start a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the launch is counted and the default daily reminder scheduled
        assertEquals(1, RatingPromptManager.getInstance().getLaunchTimes(activity));
        // Alarm 1 is expected to repeat every 24 hours, i.e. 86,400,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(24), AlarmStore.getInstance().getAlarm(activity, 1).getInterval());
    }

    /**
     * Same shape as the food written in InfoActivityTest, but with the category "Drinks".
     */
    private static void putFood(String id, String name, int good, int bad) {
        DatabaseReference food = FirebaseDatabase.getInstance().getReference().child("foods").child(id);
        food.child("n").setValue(name);
        food.child("c").setValue("Drinks");
        food.child("v").child("g").setValue(good);
        food.child("v").child("b").setValue(bad);
    }

    @Test
    public void resumeMergesBackendFoodsKeepingLocalNotesAndRating() {
        // The first start stores coffee with 1 good and 2 bad votes; the local copy then gets
        // notes and a rating that the backend does not hold.
        putFood("coffee", "Coffee", 1, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        DatabaseHelper db = DatabaseHelper.getInstance(controller.get());
        MedicationReview local = db.getFoodItem("coffee");
        local.setNotes("makes it worse");
        local.setRating("BAD");
        db.updateFoodItem(local);

        // The backend now has new counts for coffee and a new food, tea; a pause and resume should
        // pull in both.
        putFood("coffee", "Coffee", 7, 9);
        putFood("tea", "Tea", 3, 0);
        controller.pause().resume();
        TestSupport.idle();

        MedicationReview coffee = db.getFoodItem("coffee");
        assertEquals("makes it worse", coffee.getNotes());
        assertEquals("BAD", coffee.getRating());
        // The votes come from the backend (7 and 9), while the notes and rating stay local; the
        // store must hold exactly the two foods.
        assertEquals(7, coffee.getGoodVotes());
        assertEquals(9, coffee.getBadVotes());
        assertEquals("Tea", db.getFoodItem("tea").getName());
        assertEquals(2, db.getAllFoodItems().size());
    }

    /** Opens home for a free user whose premium reminder was last shown daysAgo days ago. */
    private static MainActivity homeWithLastReminder(long daysAgo) {
        Context app = RuntimeEnvironment.getApplication();
        // The time is written before the activity is built, so home reads it on its first start;
        // e.g. daysAgo 4 stores now minus 345,600,000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.key_upgrade_last),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void premiumReminderShowsAfterFourDaysAndOpensStore() {
        // Four days back should show the dialog; its positive button must open the store with
        // "source" set to "main_repeating_alert".
        MainActivity activity = homeWithLastReminder(4);
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("main_repeating_alert", store.getStringExtra("source"));
    }

    @Test
    public void premiumReminderStaysHiddenWhenShownYesterday() {
        homeWithLastReminder(1);
        // One day back, no dialog at all should have been shown, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
