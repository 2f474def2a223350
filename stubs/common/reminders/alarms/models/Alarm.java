/*
 * Stand-in for the reminders library's alarm model (common.reminders.alarms), which no registry
 * serves: one stored reminder as AlarmStore reads it back.
 */
package common.reminders.alarms.models;

import java.util.Locale;

public class Alarm {
    private final int id;
    private final int hour;
    private final int minute;
    private final long interval;
    private final String title;
    private final String description;
    private final boolean enabled;

    public Alarm(int id, int hour, int minute, long interval, String title, String description,
                 boolean enabled) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.interval = interval;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The time of day it first fires, as "HH:mm". */
    public String getStartTime() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** The repeat interval in milliseconds. */
    public long getInterval() {
        return interval;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
