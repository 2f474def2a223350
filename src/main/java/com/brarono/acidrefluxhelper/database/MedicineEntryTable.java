/*
 * Holds the schema of the medicine dose entries table and its migrations. An upgrade from versions
 * 1 to 3, or any downgrade, drops and rebuilds the table, discarding all recorded doses. Upgrades
 * starting at version 4 or later keep the table as it is.
 */
package com.brarono.acidrefluxhelper.database;

import android.database.sqlite.SQLiteDatabase;

public class MedicineEntryTable {
    static final String TABLE_NAME = "medicine_entry";

    public static void createTable(SQLiteDatabase db) {
        // medication_id is plain text with no foreign key, so a dose can refer to a medicine type
        // id that has no row.
        String mCreateTableSql = "CREATE TABLE " + MedicineEntryTable.TABLE_NAME + " ("
                + "_id TEXT PRIMARY KEY NOT NULL, "
                + "date TEXT NOT NULL, "
                + "medication_id TEXT, "
                + "dosage TEXT, "
                + "notes TEXT )";
        db.execSQL(mCreateTableSql);
    }

    static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    /**
     * Example: going from version 3 to 5 wipes all doses, while going from 4 to 5 keeps them.
     */
    static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion) {
            // tables from versions 1 to 3 are rebuilt
            if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
                recreate(db);
            }
        }
    }

    private static void recreate(SQLiteDatabase db) {
        // IF EXISTS lets the rebuild run even when the table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + MedicineEntryTable.TABLE_NAME);
        createTable(db);
    }
}
