/*
 * Holds one food's review: name, category, good and bad vote counts and a remedy flag, filled from
 * a Firebase snapshot or a local cursor row. getStatus derives a label from the flag and the
 * votes, and getStatusColor maps that label to a color, so both depend only on those three values.
 * Notes and rating come only from the cursor or the setters; the snapshot constructor leaves them
 * null.
 */
package com.brarono.acidrefluxhelper.model;

import android.content.Context;
import android.database.Cursor;

import androidx.core.content.ContextCompat;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;

/**
 * Vote-based review of a food, built either from a Firebase snapshot or from a local cursor
 * row.
 */
public class MedicationReview implements Serializable {
    private String reviewId;
    private String name;
    private String category;
    private String rating;
    private String notes;
    private int goodVotes;
    private int badVotes;
    private boolean remedy;
    
    public int getBadVotes() {
        return this.badVotes;
    }
    
    public String getCategory() {
        return this.category;
    }
    
    /**
     * Calls getStatus for each comparison: REMEDY maps to blue, OK to green and AVOID to red, and
     * NEW falls through to orangeLight.
     */
    public int getStatusColor(Context context) {
        if (getStatus().equalsIgnoreCase("OK")) {
            return ContextCompat.getColor(context, R.color.green);
        } else if (getStatus().equalsIgnoreCase("REMEDY")) {
            return ContextCompat.getColor(context, R.color.blue);
        } else if (getStatus().equalsIgnoreCase("AVOID")) {
            return ContextCompat.getColor(context, R.color.red);
        } else {
            return ContextCompat.getColor(context, R.color.orangeLight);
        }
    }
    
    public int getGoodVotes() {
        return goodVotes;
    }
    
    public String getReviewId() {
        return this.reviewId;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getNotes() {
        return this.notes;
    }
    
    public String getRating() {
        return this.rating;
    }
    
    public String getStatus() {
        
        // The remedy flag overrides any vote counts.
        if (this.isRemedy()) {
            return "REMEDY";
        }
        
        int allVotes = goodVotes + badVotes;
        // Fewer than 10 votes in total gives NEW, which also keeps the division below from
        // dividing by zero.
        if (allVotes < 10) {
            return "NEW";
        } else {
            // Needs strictly more than 60% good votes: 7 of 10 is 0.7 and gives OK, while 6 of 10
            // is exactly 0.6 and gives AVOID.
            float rating = (float)goodVotes / (float) allVotes;
            if (rating > 0.6f) {
                return "OK";
            } else {
                return "AVOID";
            }
        }
    }
    
    public boolean isRemedy() {
        return remedy;
    }
    
    public void setBadVotes(int badVotes) {
        this.badVotes = badVotes;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setGoodVotes(int goodVotes) {
        this.goodVotes = goodVotes;
    }
    
    public void setRemedy(boolean remedy) {
        this.remedy = remedy;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setNotes(String notes) {
        this.notes = notes;
    }
    
    public void setRating(String rating) {
        this.rating = rating;
    }
    
    public MedicationReview(DataSnapshot snapshot) {
        // Reads short child keys: n for the name, c for the category, v/g and v/b for the votes
        // and r for remedy; missing children yield null from getValue, and those nulls are passed
        // to Unboxer.
        this.reviewId = snapshot.getKey();
        this.name = snapshot.child("n").getValue(String.class);
        this.category = snapshot.child("c").getValue(String.class);
        this.goodVotes = Unboxer.toIntOrZero(snapshot.child("v").child("g").getValue(Integer.class));
        this.badVotes = Unboxer.toIntOrZero(snapshot.child("v").child("b").getValue(Integer.class));
        this.remedy = Unboxer.toBooleanOrFalse(snapshot.child("r").getValue(Boolean.class));
    }
    
    public MedicationReview(Cursor cursor) {
        this.reviewId = cursor.getString(cursor.getColumnIndex("id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.category = cursor.getString(cursor.getColumnIndex("category"));
        this.notes = cursor.getString(cursor.getColumnIndex("notes"));
        this.rating = cursor.getString(cursor.getColumnIndex("rating"));
        this.goodVotes = cursor.getInt(cursor.getColumnIndex("good_votes"));
        this.badVotes = cursor.getInt(cursor.getColumnIndex("bad_votes"));
        // is_remedy is stored as an integer; only 1 counts as true, and any other value is false.
        this.remedy = cursor.getInt(cursor.getColumnIndex("is_remedy")) == 1;
    }
}
