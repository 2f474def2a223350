/*
 * Raises a stored counter by one: the value at the path is read once, and the read result plus one
 * is written back, with IncrementCounterCompletion reporting the write.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class IncrementCounterListener implements ValueEventListener  {
    final String key;
    final TagListener listener;

    /**
     * Only the path and the optional callback are kept; the backend argument is not stored.
     */
    IncrementCounterListener(FirebaseBackend backend, String key, TagListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A read error goes straight to the listener, if any, and nothing is written.
        if (listener != null) {
            listener.onItemRemoved(databaseError);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        long value = Unboxer.toLongOrZero(dataSnapshot.getValue(Long.class));

        // child(key) accepts a slash path such as "triggers/<id>/v/y"; for example, a stored 4 is
        // written back as 5.
        FirebaseDatabase.getInstance().getReference().child(key).setValue(value + 1).addOnCompleteListener(new IncrementCounterCompletion(this));
    }
}
