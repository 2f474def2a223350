/*
 * Ends the triggers read by passing the raw DataSnapshot to onItemAdded, and a cancelled read's
 * DatabaseError to onItemRemoved.
 */
package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FetchTriggersListener implements ValueEventListener {
    final FetchTriggersCallback outer;

    FetchTriggersListener(FetchTriggersCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Unlike the foods read, no conversion happens here, so the receiver must parse the
        // snapshot itself.
        outer.listener.onItemAdded(dataSnapshot);
    }
}
