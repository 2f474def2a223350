/*
 * Raises the count at requests/<key> by one after the single read, starting it at 1 when nothing
 * is stored yet.
 */
package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class IncrementRequestsListener implements ValueEventListener {
    final IncrementRequestsCallback outer;

    IncrementRequestsListener(IncrementRequestsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // getValue(Integer.class) yields null for an absent node, so a first request writes 1
        // while a stored 7 becomes 8.
        Integer currentGrade = dataSnapshot.getValue(Integer.class);

        if (currentGrade == null) {
            FirebaseDatabase.getInstance().getReference().child("requests").child(outer.key).setValue(1);
        } else {
            FirebaseDatabase.getInstance().getReference().child("requests").child(outer.key).setValue(currentGrade + 1);
        }
    }

    /**
     * Nothing is written on a cancelled read.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // no-op
    }
}
