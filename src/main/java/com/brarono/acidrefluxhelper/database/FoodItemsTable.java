/*
 * Holds the schema of the food items table and its version migrations, called from DatabaseHelper.
 * Creating builds the table at the current schema. An upgrade from versions 1 to 4 adds the two
 * vote columns and the remedy column in place, keeping existing rows. A downgrade, or an explicit
 * recreate, drops the table and builds it empty.
 */
package com.brarono.acidrefluxhelper.database;

import android.database.sqlite.SQLiteDatabase;

public class FoodItemsTable {
    static final String TABLE_NAME = "food_items";

    public static void createTable(SQLiteDatabase db) {
        String mCreateTableSql = "CREATE TABLE " + TABLE_NAME + " ("
                + "id TEXT PRIMARY KEY NOT NULL, "
                + "name TEXT, "
                + "reflux TEXT, "
                + "category TEXT, "
                + "rating TEXT, "
                + "notes TEXT, "
                + "good_votes INTEGER, "
                + "bad_votes INTEGER, "
                + "is_remedy INTEGER)";
        db.execSQL(mCreateTableSql);
    }

    /**
     * Drops every food row whatever the versions are.
     */
    static void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreate(db);
    }

    /**
     * Existing rows get NULL in the three added columns. Later versions are excluded, since adding
     * a column that already exists would fail.
     */
    static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion) {
            // tables from versions 1 to 4 lack the vote and remedy columns
            if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                db.execSQL("ALTER TABLE food_items ADD COLUMN good_votes INTEGER");
                db.execSQL("ALTER TABLE food_items ADD COLUMN bad_votes INTEGER");
                db.execSQL("ALTER TABLE food_items ADD COLUMN is_remedy INTEGER");
            }
        }
    }

    static void recreate(SQLiteDatabase db) {
        // IF EXISTS lets recreate run even when the table is missing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }
}
