/*
 * Holds the schema of the medicine types table and its migrations. An upgrade from versions 1 to
 * 3, or any downgrade, drops and recreates the table empty. Later starting versions leave it
 * intact.
 */
package com.brarono.acidrefluxhelper.database;

import android.database.sqlite.SQLiteDatabase;

public class MedicineTypeTable {
    static final String TABLE_NAME = "medicine_type";

    public static void createTable(SQLiteDatabase db) {
        // Only _id is required; name may be null, which is why DatabaseHelper.getMedicineTypes
        // filters out types without a name.
        String mCreateTableSql = "CREATE TABLE " + MedicineTypeTable.TABLE_NAME + " ("
                + "_id TEXT PRIMARY KEY NOT NULL, "
                + "name TEXT, "
                + "description TEXT, "
                + "tag INTEGER )";
        db.execSQL(mCreateTableSql);
    }

    static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    /**
     * Example: an upgrade from version 1 removes all stored types, while an upgrade from 4 keeps
     * them.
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
        // IF EXISTS keeps the drop from failing when the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + MedicineTypeTable.TABLE_NAME);
        createTable(db);
    }
}
