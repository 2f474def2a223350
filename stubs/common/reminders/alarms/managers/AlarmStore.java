/*
 * Stand-in for the reminders library's store (common.reminders.alarms), which no registry serves:
 * keeps the alarms in SharedPreferences and schedules each enabled one as a repeating
 * AlarmManager alarm from its next start time; AlarmReceiver posts its notification.
 */
package common.reminders.alarms.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import alarms.callback.AlarmCallback;
import common.reminders.alarms.models.Alarm;
import common.reminders.alarms.receivers.AlarmReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class AlarmStore {
    private static final String PREFS = "reminders_alarms";
    private static final String KEY_PREFIX = "alarm_";

    private static final AlarmStore instance = new AlarmStore();

    public static AlarmStore getInstance() {
        return instance;
    }

    /** The stored alarm with this id, or null when there is none. */
    public Alarm getAlarm(Context context, int id) {
        JSONObject json = read(context, id);
        return json == null ? null : toAlarm(json);
    }

    /** Every stored alarm, by id. */
    public ArrayList<Alarm> getAlarms(Context context) {
        ArrayList<Alarm> alarms = new ArrayList<>();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                alarms.add(getAlarm(context, Integer.parseInt(key.substring(KEY_PREFIX.length()))));
            }
        }
        Collections.sort(alarms, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                return Integer.compare(a.getId(), b.getId());
            }
        });
        return alarms;
    }

    /**
     * Stores the alarm (replacing one with the same id) enabled, and schedules it to fire first at
     * the next hour:minute, then every intervalMs. Its notification opens activityClass.
     */
    public void scheduleAlarm(Context context, int id, int hour, int minute, long intervalMs,
                              String title, String description, Class<?> activityClass,
                              AlarmCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("hour", hour);
            json.put("minute", minute);
            json.put("interval", intervalMs);
            json.put("title", title);
            json.put("description", description);
            json.put("activity", activityClass.getName());
            json.put("enabled", true);
            write(context, json);
            schedule(context, json);
            callback.onSuccess(toAlarm(json));
        } catch (JSONException e) {
            callback.onFailure(e);
        }
    }

    public void enableAlarm(Context context, int id) {
        setEnabled(context, id, true);
    }

    /** Keeps the alarm but cancels it in AlarmManager. */
    public void disableAlarm(Context context, int id) {
        setEnabled(context, id, false);
    }

    /** Cancels the alarm and forgets it. */
    public void deleteAlarm(Context context, int id) {
        cancel(context, id);
        prefs(context).edit().remove(KEY_PREFIX + id).apply();
    }

    private void setEnabled(Context context, int id, boolean enabled) {
        JSONObject json = read(context, id);
        if (json == null) {
            return;
        }
        try {
            json.put("enabled", enabled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        write(context, json);
        if (enabled) {
            schedule(context, json);
        } else {
            cancel(context, id);
        }
    }

    private void schedule(Context context, JSONObject json) {
        int id = json.optInt("id");
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, json.optInt("hour"));
        start.set(Calendar.MINUTE, json.optInt("minute"));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (start.getTimeInMillis() <= System.currentTimeMillis()) {
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.EXTRA_ID, id);
        intent.putExtra(AlarmReceiver.EXTRA_TITLE, json.optString("title"));
        intent.putExtra(AlarmReceiver.EXTRA_DESCRIPTION, json.optString("description"));
        intent.putExtra(AlarmReceiver.EXTRA_ACTIVITY, json.optString("activity"));
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                json.optLong("interval"), pendingIntent(context, id, intent));
    }

    private void cancel(Context context, int id) {
        PendingIntent operation = pendingIntent(context, id, new Intent(context, AlarmReceiver.class));
        alarmManager(context).cancel(operation);
        operation.cancel();
    }

    /** One PendingIntent per alarm id: the same id gives the same one, with the latest extras. */
    private PendingIntent pendingIntent(Context context, int id, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    private AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONObject read(Context context, int id) {
        String stored = prefs(context).getString(KEY_PREFIX + id, null);
        if (stored == null) {
            return null;
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(Context context, JSONObject json) {
        prefs(context).edit().putString(KEY_PREFIX + json.optInt("id"), json.toString()).apply();
    }

    private Alarm toAlarm(JSONObject json) {
        return new Alarm(json.optInt("id"), json.optInt("hour"), json.optInt("minute"),
                json.optLong("interval"), json.optString("title"), json.optString("description"),
                json.optBoolean("enabled"));
    }
}
