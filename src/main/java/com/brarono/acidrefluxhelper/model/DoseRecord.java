/*
 * Holds one logged dose of a medication: its date, dosage text, notes and the id of its medication
 * type. A record is either read from a cursor row, which keeps the stored _id, or created new with
 * a ULID id made from the current time. The id has no setter. getMedicationName looks the type up
 * through DatabaseHelper on each call.
 */
package com.brarono.acidrefluxhelper.model;

import android.content.Context;
import android.database.Cursor;

import com.github.f4b6a3.ulid.UlidFactory;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;

import java.io.Serializable;
import java.util.Date;

public class DoseRecord implements Serializable {

    private long date;
    private String notes;
    private String doseId;
    private String dosage;
    private String medicationId;

    public long getDate() {
        return date;
    }

    public String getDosage() {
        return dosage;
    }

    public String getId() {
        return doseId;
    }

    public String getMedicationId() {
        return medicationId;
    }

    /**
     * Queries the database on every call; when no type is found for medicationId, it returns the
     * R.string.error text instead of null.
     */
    public String getMedicationName(Context context) {
        MedicationType medicationType = DatabaseHelper.getInstance(context).getMedicineType(medicationId);

        if (medicationType != null) {
            return medicationType.getName();
        } else {
            return context.getString(R.string.error);
        }
    }

    public String getNotes() {
        return notes;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setMedicationId(String medicationId) {
        this.medicationId = medicationId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The cursor must already point at a row that has the _id, date, medication_id, dosage and
     * notes columns.
     */
    public DoseRecord(Cursor cursor) {
        // get log id
        doseId = cursor.getString(cursor.getColumnIndex("_id"));

        // date/time
        date = cursor.getLong(cursor.getColumnIndex("date"));

        // medicine id
        medicationId = cursor.getString(cursor.getColumnIndex("medication_id"));

        // dosage
        dosage = cursor.getString(cursor.getColumnIndex("dosage"));

        // notes
        notes = cursor.getString(cursor.getColumnIndex("notes"));
    }

    public DoseRecord() {
        // The ULID is seeded with the current time, so new records get ids ordered by when they
        // were created.
        doseId = UlidFactory.newInstance().create((new Date()).getTime()).toString();
    }
}
