/*
 * Robolectric tests for the history calendar. Each test stores symptom logs and doses through
 * DatabaseHelper, then starts the screen with start(), which polls until the progress bar stops
 * showing. Tests then read day cells out of the calendar view's rows with cell(). Recording
 * subclasses the screen to capture every badge key it asks for, so the per-day counts can be
 * checked without reading bitmaps. tapDay() clicks a cell and returns the option list of the
 * newest dialog, whose rows the tests click to see which screen starts and with what extras.
 */
package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.MedicationType;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.library.billing.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryCalendarActivityTest {

    /** The screen as wired, noting the key of each badge it draws. */
    public static class Recording extends HistoryCalendarActivity {
        /**
         * Synchronized so that adds made from a thread other than the test's are seen; tests sort
         * the list before comparing, so the order in which days are drawn does not matter.
         */
        final List<String> keys = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public BitmapDrawable createDayBadge(String key) {
            // Records the key and still delegates, so the real badge is drawn and the cell's
            // background can be inspected afterwards.
            keys.add(key);
            return super.createDayBadge(key);
        }
    }

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Epoch millis for the given day and time in the current month, in the default zone; e.g.
     * at(10, 8, 0) is 08:00 on the 10th. withDayOfMonth throws for a day past the month's end, so
     * tests keep to days up to 20.
     */
    private static long at(int day, int hour, int minute) {
        return LocalDate.now().withDayOfMonth(day).atTime(hour, minute)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Returns the stored log so a test can compare the id it holds after insertion with the id an
     * edit intent carries.
     */
    private SymptomLog log(long date) {
        SymptomLog log = new SymptomLog();
        log.setDate(date);
        db.insertLogEntry(log);
        return log;
    }

    /**
     * The medication id is stored as given; a test passes "none" to get a dose whose id matches no
     * stored type.
     */
    private void dose(long date, String type) {
        DoseRecord dose = new DoseRecord();
        dose.setDate(date);
        dose.setMedicationId(type);
        db.insertMedicineEntry(dose);
    }

    /** Starts the screen and waits for its background pass to put the badges on. */
    private static <T extends HistoryCalendarActivity> T start(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        View progress = activity.findViewById(R.id.progressBar);
        // Polls at most 500 times, 10 ms apart (about 5 seconds), calling TestSupport.idle each
        // round; if the bar is still visible after that, the activity is returned anyway and the
        // later assertions fail.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        return activity;
    }

    /** The month grid's cell for a day: the rows after the title hold the day numbers. */
    private static TextView cell(HistoryCalendarActivity activity, int day) {
        ViewGroup calendar = activity.findViewById(R.id.calendarView);
        // Row 0 is the title row (see header()), so the search starts at row 1; the match is on
        // the exact day text, so day 1 never matches the cell "10".
        for (int row = 1; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                View v = week.getChildAt(i);
                if (v instanceof TextView && ((TextView) v).getText().toString().equals("" + day)) {
                    return (TextView) v;
                }
            }
        }
        // Fails the test at once rather than returning null when no cell shows that day.
        throw new AssertionError("no cell " + day);
    }

    private static ViewGroup tapDay(HistoryCalendarActivity activity, int day) {
        cell(activity, day).performClick();
        TestSupport.idle();
        // Reads the option list from the most recent dialog, so a second tap on the same screen
        // reads the newer dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.alert_content);
    }

    @Test
    public void badgesCountTheDaysLogsAndTapListsTheDay() throws Exception {
        MedicationType type = new MedicationType();
        type.setName("Omeprazole");
        db.insertMedicineType(type);
        SymptomLog morning = log(at(10, 8, 0));
        log(at(10, 20, 0));
        dose(at(10, 9, 0), type.getId());
        log(at(20, 8, 0));

        Recording activity = start(Recording.class);
        Collections.sort(activity.keys);
        // Day 10 has two logs and a dose, and day 20 has one log; one badge per logged day gives
        // the keys "2-med" and "1-nomed".
        assertEquals(Arrays.asList("1-nomed", "2-med"), activity.keys);
        BitmapDrawable tenth = (BitmapDrawable) cell(activity, 10).getBackground();
        BitmapDrawable twentieth = (BitmapDrawable) cell(activity, 20).getBackground();
        // the medicine mark widens the first day's badge
        assertTrue(tenth.getBitmap().getWidth() > twentieth.getBitmap().getWidth());

        ViewGroup options = tapDay(activity, 10);
        // Expected row order: the day's two logs (08:00, then 20:00), the dose named after its
        // type, then the two add actions; only the endings of the texts are checked.
        String[] ends = {" - Reflux log", " - Reflux log", " - Omeprazole", "Log symptoms", "Log medicine"};
        assertEquals(5, options.getChildCount());
        for (int i = 0; i < 5; i++) {
            TextView text = options.getChildAt(i).findViewById(R.id.option_text);
            assertTrue(text.getText().toString().endsWith(ends[i]));
        }

        // Row 0 is the 08:00 log, so the started editor's "id" extra must be that log's id.
        options.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(morning.getId(), edit.getStringExtra("id"));

        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, so the list action can
        // be selected without a toolbar.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.calendarView)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_list));
        assertEquals(HistoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsGroupByLocalDayAndADoseAloneGetsAMedicineOnlyBadge() throws Exception {
        // Logs at 00:05 and 23:55 on the 10th fall on one local day (key "2-nomed"), and 00:05 on
        // the 11th on the next ("1-nomed"); the dose alone on the 12th gives "0-med".
        log(at(10, 0, 5));
        log(at(10, 23, 55));
        log(at(11, 0, 5));
        dose(at(12, 12, 0), "none");

        Recording activity = start(Recording.class);
        Collections.sort(activity.keys);
        assertEquals(Arrays.asList("0-med", "1-nomed", "2-nomed"), activity.keys);
        assertTrue(cell(activity, 12).getBackground() instanceof BitmapDrawable);
        // The 13th has neither a log nor a dose, so its cell has no background.
        assertNull(cell(activity, 13).getBackground());
    }

    /** The title row: previous, month title, next. */
    private static ViewGroup header(HistoryCalendarActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendarView)).getChildAt(0);
    }

    @Test
    public void previousMonthShowsItsLogsAndNextComesBack() throws Exception {
        // Logged on the 15th of the previous month, so the current month's 15th starts without a
        // badge.
        SymptomLog earlier = log(LocalDate.now().minusMonths(1).withDayOfMonth(15).atTime(9, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        HistoryCalendarActivity activity = start(HistoryCalendarActivity.class);
        CharSequence thisMonth = ((TextView) header(activity).getChildAt(1)).getText();
        assertNull(cell(activity, 15).getBackground());

        // Header child 0 is the previous-month control; after it, the 15th should carry a badge
        // and its first option should open the earlier log.
        header(activity).getChildAt(0).performClick();
        assertTrue(cell(activity, 15).getBackground() instanceof BitmapDrawable);
        tapDay(activity, 15).getChildAt(0).performClick();
        assertEquals(earlier.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // Header child 2 goes forward again: the title must match the first month's text, and the
        // 15th must lose its badge.
        header(activity).getChildAt(2).performClick();
        assertEquals(thisMonth, ((TextView) header(activity).getChildAt(1)).getText());
        assertNull(cell(activity, 15).getBackground());
    }

    @Test
    public void logMedicineOpensTheStoreForFreeUsersAndTheDoseEditorForPremium() throws Exception {
        log(at(15, 9, 0));
        HistoryCalendarActivity activity = start(HistoryCalendarActivity.class);

        // With one log on the day, the rows are that log, "Log symptoms" and "Log medicine", so
        // child 2 is the medicine action.
        tapDay(activity, 15).getChildAt(2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());

        // Premium is set between taps on the same screen, so the same row must now open the dose
        // editor with "parent" set to "history".
        BillingManager.getInstance().setPurchasedForTest("acidrefluxpremium");
        tapDay(activity, 15).getChildAt(2).performClick();
        Intent dose = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateMedicineEntryActivity.class.getName(), dose.getComponent().getClassName());
        assertEquals("history", dose.getStringExtra("parent"));
    }
}
