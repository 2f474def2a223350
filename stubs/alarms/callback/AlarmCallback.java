/*
 * Stand-in for the reminders library's callback (alarms.callback), which no registry serves:
 * AlarmStore.scheduleAlarm tells it whether the alarm was stored and scheduled.
 */
package alarms.callback;

public interface AlarmCallback {
    /** Gets the scheduled common.reminders.alarms.models.Alarm. */
    void onSuccess(Object result);

    /** Gets the reason the alarm could not be scheduled. */
    void onFailure(Object error);
}
