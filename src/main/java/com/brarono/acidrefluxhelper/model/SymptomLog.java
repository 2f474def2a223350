/*
 * Holds one symptom log entry: date, severity, notes, and three string collections (symptoms,
 * recent foods and triggers), each stored as one comma-joined string that matches its cursor
 * column. The setters join a Set with commas, and the Set getters split the string back into a new
 * HashSet. A value that contains a comma therefore comes back as two entries, and order is not
 * kept. New entries get a monotonic ULID id from the current time, while cursor rows keep their
 * stored _id.
 */
package com.brarono.acidrefluxhelper.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.github.f4b6a3.ulid.UlidFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.helper.StringUtil;

public class SymptomLog implements Serializable {

    private long date;
    private String notes;
    private String recentFoods;
    private int severity;
    private String symptoms;
    private String triggers;
    private String logId;

    public long getDate() {
        return this.date;
    }

    public String getId() {
        return logId;
    }

    public String getNotes() {
        return notes;
    }

    public Set<String> getRecentFoods() {
        // Null or empty storage gives an empty set rather than null; "a,b" gives {a, b}.
        return recentFoods != null && !recentFoods.isEmpty() ? new HashSet(Arrays.asList(recentFoods.split(","))) : new HashSet();
    }

    public String getRecentFoodsText() {
        // getRecentFoods never returns null, so this returns null only for an empty set; otherwise
        // it returns rejoined text whose order may differ from the stored string.
        if (getRecentFoods() == null || getRecentFoods().isEmpty()) {
            return null;
        } else {
            return TextUtils.join(",", getRecentFoods());
        }
    }

    /**
     * The text that searchLogEntries matches a food's name against: the recent foods, never null.
     */
    public String getSearchText() {
        String text = getRecentFoodsText();
        // Turns the null from an empty food list into "", so callers can match against it
        // directly.
        return text != null ? text : "";
    }

    public int getSeverity() {
        return this.severity;
    }

    public Set<String> getSymptoms() {
        return symptoms != null && !symptoms.isEmpty() ? new HashSet(Arrays.asList(this.symptoms.split(","))) : new HashSet();
    }

    public String getSymptomsText() {
        if (getSymptoms() == null || getSymptoms().isEmpty()) {
            return null;
        } else {
            return TextUtils.join(",", getSymptoms());
        }
    }

    public Set<String> getTriggers() {
        return triggers != null && !triggers.isEmpty() ? new HashSet(Arrays.asList(triggers.split(","))) : new HashSet();
    }

    public String getTriggersText() {
        // Returns the stored string unchanged, without the split-and-rejoin that getSymptomsText
        // and getRecentFoodsText perform.
        return this.triggers;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRecentFoods(Set<String> recentFoods) {
        this.recentFoods = StringUtil.join(recentFoods, ",");
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setSymptoms(Set<String> symptoms) {
        this.symptoms = StringUtil.join(symptoms, ",");
    }

    public void setTriggers(Set<String> triggers) {
        this.triggers = StringUtil.join(triggers, ",");
    }

    /**
     * The columns symptom, recentfood and trigg feed the symptoms, recentFoods and triggers
     * fields.
     */
    public SymptomLog(Cursor cursor) {
        // get log id
        logId = cursor.getString(cursor.getColumnIndex("_id"));

        // date/time
        date = cursor.getLong(cursor.getColumnIndex("date"));

        // notes
        notes = cursor.getString(cursor.getColumnIndex("notes"));

        // severity
        severity = cursor.getInt(cursor.getColumnIndex("severity"));

        // other symptoms
        symptoms = cursor.getString(cursor.getColumnIndex("symptom"));

        // recentFoods
        recentFoods = cursor.getString(cursor.getColumnIndex("recentfood"));

        // other triggers
        triggers = cursor.getString(cursor.getColumnIndex("trigg"));
    }

    public SymptomLog() {
        // The monotonic factory keeps ids made within the same millisecond increasing, so logs
        // created back to back still sort by creation order.
        logId = UlidFactory.newMonotonicInstance().create((new Date()).getTime()).toString();
    }
}
