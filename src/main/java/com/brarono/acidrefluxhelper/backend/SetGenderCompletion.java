/*
 * Maps the result of the gender write onto the caller's optional TagListener: a non-null
 * DatabaseError calls onItemRemoved, otherwise onItemAdded is called.
 */
package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

class SetGenderCompletion implements DatabaseReference.CompletionListener {
    final SetGenderCallback outer;

    SetGenderCompletion(SetGenderCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError != null) {
            if (outer.listener != null) {
                // The DatabaseError itself is dropped; the listener only learns that the write
                // failed.
                outer.listener.onItemRemoved(null);
            }
        } else {
            if (outer.listener != null) {
                outer.listener.onItemAdded(null);
            }
        }
    }
}
