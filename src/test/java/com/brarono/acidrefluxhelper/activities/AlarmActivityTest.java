package com.brarono.acidrefluxhelper.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.TestSupport;

import common.reminders.alarms.managers.AlarmStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private ActivityController<AlarmActivity> controller;
    private AlarmActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // the home screen's first start schedules the default reminder
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        activity = controller.get();
    }

    /** Fills the create screen the fab opens and saves; AlarmActivity rereads on resume. */
    private void createAlarm(String title, int hour, int minute, int intervalPosition) {
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAlarmActivity.class.getName(), intent.getComponent().getClassName());
        CreateAlarmActivity form = Robolectric.buildActivity(CreateAlarmActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.alarm_title_et)).setText(title);
        ((EditText) form.findViewById(R.id.alarm_description_et)).setText("Take it after dinner");
        TimePicker time = form.findViewById(R.id.alarm_time);
        time.setHour(hour);
        time.setMinute(minute);
        ((Spinner) form.findViewById(R.id.alarm_interval)).setSelection(intervalPosition);
        form.findViewById(R.id.alarm_save).performClick();
        assertTrue(form.isFinishing());
        controller.pause().resume();
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.alarm_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarms whose notification is for this alarm id. */
    private List<ScheduledAlarm> scheduled(int id) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    @Test
    public void listsDefaultReminderAndCreatesTogglesAndRemovesANewOne() {
        View first = row(0);
        assertEquals("Have you logged your reflux?", text(first, R.id.alarm_title));
        assertEquals("12:00", text(first, R.id.start_time));
        assertEquals("24h", text(first, R.id.interval));
        assertTrue(((CheckBox) first.findViewById(R.id.enable_disable)).isChecked());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.alarm_remove).getVisibility());

        createAlarm("Evening pill", 21, 30, 5); // every 12 h
        View second = row(1);
        assertEquals("Evening pill", text(second, R.id.alarm_title));
        assertEquals("21:30", text(second, R.id.start_time));
        assertEquals("12h", text(second, R.id.interval));
        int id = AlarmStore.getInstance().getAlarms(activity).get(1).getId();
        // scheduled from the next 21:30, every 12 hours
        ScheduledAlarm alarm = scheduled(id).get(0);
        assertEquals(TimeUnit.HOURS.toMillis(12), alarm.getIntervalMs());
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= TimeUnit.DAYS.toMillis(1));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, start.get(Calendar.MINUTE));

        ((CheckBox) second.findViewById(R.id.enable_disable)).performClick();
        assertFalse(AlarmStore.getInstance().getAlarm(activity, id).isEnabled());
        assertTrue(scheduled(id).isEmpty());
        assertEquals(1, scheduled(1).size());

        row(1).findViewById(R.id.alarm_remove).performClick();
        assertNull(AlarmStore.getInstance().getAlarm(activity, id));
        assertEquals(1, ((ListView) activity.findViewById(R.id.alarm_list)).getAdapter().getCount());
    }

    @Test
    public void firingPostsNotificationThatOpensHomeWithTheAlarmId() {
        createAlarm("Evening pill", 21, 30, 5);
        int id = AlarmStore.getInstance().getAlarms(activity).get(1).getId();
        alarmManager().fireAlarm(scheduled(id).get(0));
        TestSupport.idle();

        Notification notification = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Evening pill", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Take it after dinner", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(id, tap.getIntExtra("notificationClicked", -1));
    }

    @Test
    public void togglesReachOnlyTheirOwnAlarmAndReEnablingSchedulesAgain() {
        createAlarm("Evening pill", 21, 30, 5);
        int id = AlarmStore.getInstance().getAlarms(activity).get(1).getId();
        ((CheckBox) row(1).findViewById(R.id.enable_disable)).performClick();

        // a recycled row bound to another alarm must not toggle the alarm it showed before
        ListView list = activity.findViewById(R.id.alarm_list);
        View recycled = list.getAdapter().getView(1, row(0), list);
        assertFalse(((CheckBox) recycled.findViewById(R.id.enable_disable)).isChecked());
        assertTrue(AlarmStore.getInstance().getAlarm(activity, 1).isEnabled());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.alarm_remove).getVisibility());

        ((CheckBox) recycled.findViewById(R.id.enable_disable)).performClick();
        assertTrue(AlarmStore.getInstance().getAlarm(activity, id).isEnabled());
        assertEquals(1, scheduled(id).size());
    }

    @Test
    public void createRefusesAnEmptyTitleAndGivesEachNewAlarmItsOwnId() {
        CreateAlarmActivity form = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
        form.findViewById(R.id.alarm_save).performClick();
        assertFalse(form.isFinishing());
        assertEquals("Please enter a title for the reminder", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AlarmStore.getInstance().getAlarms(form).size());

        createAlarm("Evening pill", 21, 30, 5);
        createAlarm("Morning pill", 8, 0, 0); // every hour
        assertEquals("60m", text(row(2), R.id.interval));
        assertEquals(3, alarmManager().getScheduledAlarms().size());
    }
}
