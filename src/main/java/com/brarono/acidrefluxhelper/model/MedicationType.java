/*
 * Holds one medication type with an id, a name, an optional description and an integer tag. The id
 * comes from the caller, from a cursor row's _id, or from a new ULID made from the current time in
 * the no-argument constructor; with no setter, it cannot change after that. The tag is set only
 * from a cursor and stays 0 otherwise.
 */
package com.brarono.acidrefluxhelper.model;

import android.database.Cursor;

import com.github.f4b6a3.ulid.UlidFactory;

import java.io.Serializable;
import java.util.Date;

public class MedicationType implements Serializable {

    private String id;
    private String name;
    private String description;
    private int tag;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTag () {
        return tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MedicationType(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * The cursor must already point at a row that has the _id, name, description and tag columns.
     */
    public MedicationType(Cursor cursor) {
        // get medicine id
        id = cursor.getString(cursor.getColumnIndex("_id"));

        // name
        name = cursor.getString(cursor.getColumnIndex("name"));

        // description
        description = cursor.getString(cursor.getColumnIndex("description"));

        // tag
        tag = cursor.getInt(cursor.getColumnIndex("tag"));
    }

    public MedicationType() {
        id = UlidFactory.newInstance().create((new Date()).getTime()).toString();
    }
}
