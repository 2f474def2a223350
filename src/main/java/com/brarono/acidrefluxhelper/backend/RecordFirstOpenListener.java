/*
 * Stores the current time in epoch milliseconds at profiles/<device id>/fo, using the reference
 * and activity held by RecordFirstOpenCallback.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class RecordFirstOpenListener implements ValueEventListener {
    final RecordFirstOpenCallback outer;

    RecordFirstOpenListener(RecordFirstOpenCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // only record when no first open has been stored yet
        if (!dataSnapshot.exists()) {
            // The path is built again here rather than taken from the read, so both paths must be
            // kept the same.
            this.outer.reference.child("profiles").child(RefluxHelper.getAndroidId(outer.activity)).child("fo").setValue(System.currentTimeMillis());
        }
    }

    /**
     * A cancelled read writes nothing, leaving fo absent.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        //no-op
    }
}
