/*
 * Raises the count at refluxtiprequests/<key> by one after the single read, starting it at 1 when
 * nothing is stored yet.
 */
package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class IncrementRefluxTipsListener implements ValueEventListener {
    final IncrementRefluxTipsCallback outer;

    IncrementRefluxTipsListener(IncrementRefluxTipsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Integer currentGrade = dataSnapshot.getValue(Integer.class);

        // getValue(Integer.class) yields null for an absent node, so a first request writes 1
        // while a stored 3 becomes 4.
        if (currentGrade == null) {
            FirebaseDatabase.getInstance().getReference().child("refluxtiprequests").child(outer.key).setValue(1);
        } else {
            FirebaseDatabase.getInstance().getReference().child("refluxtiprequests").child(outer.key).setValue(currentGrade + 1);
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
