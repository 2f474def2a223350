package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.b_2;
import com.google.firebase.database.d_2;

/**
 * A write error becomes onItemRemoved(null), without the error itself, and success becomes
 * onItemAdded(null). The listener may be null.
 */
class SetConditionsCompletion implements d_2.b_2 {
    final SetConditionsCallback outer;

    SetConditionsCompletion(SetConditionsCallback outer) {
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
