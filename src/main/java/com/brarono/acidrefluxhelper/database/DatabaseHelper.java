/*
 * Singleton SQLite access layer over four tables: food items, symptom log, medicine entries and
 * medicine types. Each insert method uses replace-on-conflict, so writing a model whose primary
 * key already exists replaces that row. Reads turn each cursor row into a model object through
 * that model's cursor constructor. The day and text searches load every row and filter in memory.
 * Creating, upgrading and downgrading the schema is handed to the per-table classes, always in the
 * same order: food items, medicine entries, medicine types, then log.
 */
package com.brarono.acidrefluxhelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.MedicationType;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; the table
     * classes decide what to do by checking that old version.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "acidrefluxhelper";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Food rows are keyed by the column "id", not "_id" as in the other tables; the boolean
     * is_remedy is stored by SQLite as 1 or 0.
     */
    public void insertFoodItem(MedicationReview review) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", review.getReviewId());
        cv.put("name", review.getName());
        cv.put("category", review.getCategory());
        cv.put("notes", review.getNotes());
        cv.put("rating", review.getRating());
        cv.put("good_votes", review.getGoodVotes());
        cv.put("bad_votes", review.getBadVotes());
        cv.put("is_remedy", review.isRemedy());

        // REPLACE deletes any row with the same id and inserts a new one, so columns not put here,
        // such as reflux, end up null rather than keeping their old values.
        db.insertWithOnConflict(FoodItemsTable.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The model's symptoms, recent foods and triggers texts go into the columns symptom,
     * recentfood and trigg.
     */
    public void insertLogEntry(SymptomLog entry) {
        ContentValues values = new ContentValues();
        values.put("_id", entry.getId());
        values.put("date", entry.getDate());
        values.put("notes", entry.getNotes());
        values.put("severity", entry.getSeverity());
        values.put("symptom", entry.getSymptomsText());
        values.put("recentfood", entry.getRecentFoodsText());
        values.put("trigg", entry.getTriggersText());

        getWritableDatabase().insertWithOnConflict(LogTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertMedicineEntry(DoseRecord entry) {
        ContentValues cv = new ContentValues();
        cv.put("_id", entry.getId());
        cv.put("date", entry.getDate());
        cv.put("medication_id", entry.getMedicationId());
        cv.put("dosage", entry.getDosage());
        cv.put("notes", entry.getNotes());

        getWritableDatabase().insertWithOnConflict(MedicineEntryTable.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertMedicineType(MedicationType type) {
        ContentValues cv = new ContentValues();
        cv.put("_id", type.getId());
        cv.put("name", type.getName());
        cv.put("description", type.getDescription());
        cv.put("tag", type.getTag());

        getWritableDatabase().insertWithOnConflict(MedicineTypeTable.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Drops and recreates the food table, discarding every stored food item.
     */
    public void recreateFoodItems() {
        FoodItemsTable.recreate(getWritableDatabase());
    }

    /**
     * Changes only a row whose id already exists; if none matches, zero rows change and nothing is
     * inserted. Unlike insertFoodItem, the columns it does not set keep their values.
     */
    public void updateFoodItem(MedicationReview review) {
        ContentValues cv = new ContentValues();
        cv.put("name", review.getName());
        cv.put("category", review.getCategory());
        cv.put("rating", review.getRating());
        cv.put("notes", review.getNotes());
        cv.put("good_votes", review.getGoodVotes());
        cv.put("bad_votes", review.getBadVotes());
        cv.put("is_remedy", review.isRemedy());

        getWritableDatabase().update(FoodItemsTable.TABLE_NAME, cv, "id = ?", new String[]{String.valueOf(review.getReviewId())});
    }

    public void insertFoodItems(ArrayList<MedicationReview> reviews) {
        // insert all items in a single transaction
        SQLiteDatabase db = getWritableDatabase();
        // insertFoodItem calls getWritableDatabase again, which returns this same open database,
        // so each insert joins this transaction and all of them commit together at the end.
        db.beginTransaction();
        try {
            for (MedicationReview review : reviews) {
                insertFoodItem(review);
            }
            db.setTransactionSuccessful(); // mark the transaction as successful
        }
        finally {
            // If any insert throws before setTransactionSuccessful, ending the transaction rolls
            // back every insert in the batch.
            db.endTransaction();
        }
    }

    public void deleteLogEntry(SymptomLog entry) {
        SQLiteDatabase db = getWritableDatabase();
        // An entry whose id is not stored deletes nothing, and no error is raised.
        db.delete(LogTable.TABLE_NAME, "_id = ?", new String[]{String.valueOf(entry.getId())});
    }

    public void deleteMedicineEntry(DoseRecord entry) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(MedicineEntryTable.TABLE_NAME, "_id = ?", new String[]{String.valueOf(entry.getId())});
    }

    /**
     * Returns null when no row matches; a null id becomes the text "null" through String.valueOf
     * and matches only a row with that literal id.
     */
    public MedicationReview getFoodItem(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FoodItemsTable.TABLE_NAME, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        MedicationReview entry = null;
        if (cursor.moveToNext()) {
            entry = new MedicationReview(cursor);
        }
        cursor.close();

        return entry;
    }

    /**
     * Called only when the database file does not exist yet, so all four tables are built straight
     * at the current schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        FoodItemsTable.createTable(db);
        MedicineEntryTable.createTable(db);
        MedicineTypeTable.createTable(db);
        LogTable.createTable(db);
    }

    /**
     * Each table's downgrade drops and recreates it, so any downgrade erases all stored data.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FoodItemsTable.downgrade(db, oldVersion, newVersion);
        MedicineEntryTable.downgrade(db, oldVersion, newVersion);
        MedicineTypeTable.downgrade(db, oldVersion, newVersion);
        LogTable.downgrade(db, oldVersion, newVersion);
    }

    /**
     * Example: from version 4 to 5, food items gains three columns and the other tables are
     * untouched; from 3 to 5, food items is altered while the other three tables are dropped and
     * rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FoodItemsTable.upgrade(db, oldVersion, newVersion);
        MedicineEntryTable.upgrade(db, oldVersion, newVersion);
        MedicineTypeTable.upgrade(db, oldVersion, newVersion);
        LogTable.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Duplicate names collapse into one entry and the set has no order; a row with a null name
     * adds a single null.
     */
    public Set<String> getFoodItemNames() {
        Set<String> entries = new HashSet<>();
        for (MedicationReview review : getAllFoodItems()) {
            entries.add(review.getName());
        }

        return entries;
    }

    /**
     * No ORDER BY, so rows come back in whatever order SQLite returns them.
     */
    public ArrayList<MedicationReview> getAllFoodItems() {
        ArrayList<MedicationReview> entries = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FoodItemsTable.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            MedicationReview entry = new MedicationReview(cursor);
            entries.add(entry);
        }
        cursor.close();

        return entries;
    }

    public SymptomLog getLogEntry(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(LogTable.TABLE_NAME, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        SymptomLog entry = null;
        if (cursor.moveToNext()) {
            entry = new SymptomLog(cursor);
        }
        cursor.close();

        return entry;
    }

    public ArrayList<SymptomLog> getAllLogEntries() {
        ArrayList<SymptomLog> entries = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(LogTable.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            SymptomLog entry = new SymptomLog(cursor);
            entries.add(entry);
        }
        cursor.close();

        return entries;
    }

    /**
     * The search is a case-sensitive substring match on each entry's search text; an empty query
     * matches every entry.
     */
    public ArrayList<SymptomLog> searchLogEntries(String query) {
        ArrayList<SymptomLog> result = new ArrayList<>();

        ArrayList<SymptomLog> allEntries = getAllLogEntries();
        for (SymptomLog entry : allEntries) {
            if (entry.getSearchText().contains(query)) {
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * The date argument is in epoch milliseconds. Entries are kept when RefluxHelper.isSameDate
     * says their date falls on the same date, and they stay in the order getAllLogEntries returned
     * them.
     */
    public ArrayList<SymptomLog> getLogEntriesForDay(long date) {
        ArrayList<SymptomLog> result = new ArrayList<>();

        ArrayList<SymptomLog> allEntries = getAllLogEntries();
        DateTime dayToSearch = new DateTime(new Date(date));
        for (SymptomLog entry : allEntries) {
            DateTime entryDate = new DateTime(new Date(entry.getDate()));
            if (RefluxHelper.isSameDate(dayToSearch, entryDate)) {
                result.add(entry);
            }
        }

        return result;
    }

    public ArrayList<DoseRecord> getAllMedicineEntries() {
        ArrayList<DoseRecord> entries = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // Sorted by the date column in descending order, so the day filter below keeps that order.
        Cursor cursor = db.query(MedicineEntryTable.TABLE_NAME, null, null, null, null, null, "date DESC");

        while (cursor.moveToNext()) {
            DoseRecord entry = new DoseRecord(cursor);
            entries.add(entry);
        }
        cursor.close();

        return entries;
    }

    /**
     * Same in-memory day filter as getLogEntriesForDay, applied to the medicine entries.
     */
    public ArrayList<DoseRecord> getMedicineEntriesForDay(long date) {
        ArrayList<DoseRecord> result = new ArrayList<>();

        ArrayList<DoseRecord> allEntries = getAllMedicineEntries();
        DateTime dayToSearch = new DateTime(new Date(date));
        for (DoseRecord entry : allEntries) {
            DateTime entryDate = new DateTime(new Date(entry.getDate()));
            if (RefluxHelper.isSameDate(dayToSearch, entryDate)) {
                result.add(entry);
            }
        }

        return result;
    }

    public DoseRecord getMedicineEntry(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(MedicineEntryTable.TABLE_NAME, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        DoseRecord entry = null;
        if (cursor.moveToNext()) {
            entry = new DoseRecord(cursor);
        }
        cursor.close();

        return entry;
    }

    /**
     * Returns null when no type has this id.
     */
    public MedicationType getMedicineType(String id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(MedicineTypeTable.TABLE_NAME, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        MedicationType entry = null;
        if (cursor.moveToNext()) {
            entry = new MedicationType(cursor);
        }
        cursor.close();

        return entry;
    }

    public ArrayList<MedicationType> getMedicineTypes() {
        ArrayList<MedicationType> entries = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(MedicineTypeTable.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            MedicationType entry = new MedicationType(cursor);
            // Types with a null or empty name are left out of the list, though they stay in the
            // table.
            if (entry.getName() != null && !entry.getName().isEmpty()) {
                entries.add(entry);
            }
        }
        cursor.close();

        return entries;
    }
}
