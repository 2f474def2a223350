/*
 * Ends the full foods read: RefluxHelper.toEntryList converts the snapshot for onItemAdded, and a
 * cancelled read passes its DatabaseError to onItemRemoved.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FetchFoodsListener implements ValueEventListener {
    final FetchFoodsCallback outer;

    FetchFoodsListener(FetchFoodsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Callers receive the converted result, not the raw snapshot.
        outer.listener.onItemAdded(RefluxHelper.toEntryList(dataSnapshot));
    }
}
