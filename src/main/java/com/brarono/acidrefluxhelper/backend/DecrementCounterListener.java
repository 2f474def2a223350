/*
 * Lowers a stored counter by one: the value at the path is read once, and the read result minus
 * one is written back, with DecrementCounterCompletion reporting the write.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class DecrementCounterListener implements ValueEventListener  {
    final String key;
    final TagListener listener;

    /**
     * Only the path and the optional callback are kept; the backend argument is not stored.
     */
    DecrementCounterListener(FirebaseBackend backend, String key, TagListener listener) {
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

        // child(key) accepts a slash path such as "foods/<id>/v/b"; for example, a stored 3 is
        // written back as 2.
        FirebaseDatabase.getInstance().getReference().child(key).setValue(value - 1).addOnCompleteListener(new DecrementCounterCompletion(this));
    }
}
