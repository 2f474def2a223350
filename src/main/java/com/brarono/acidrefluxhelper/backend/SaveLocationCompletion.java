package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.b_2;
import com.google.firebase.database.d_2;

/**
 * An error becomes onItemRemoved(null), without the error itself, and success becomes
 * onItemAdded(null). A null listener is allowed.
 */
class SaveLocationCompletion implements d_2.b_2 {
    final SaveLocationCallback outer;

    SaveLocationCompletion(SaveLocationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void a(b_2 databaseError, d_2 databaseReference) {
        if (databaseError != null) {
            if (outer.listener != null) {
                outer.listener.onItemRemoved(null);
            }
        } else {
            if (outer.listener != null) {
                outer.listener.onItemAdded(null);
            }
        }
    }
}
