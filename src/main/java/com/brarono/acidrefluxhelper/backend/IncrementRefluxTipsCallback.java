/*
 * After sign-in, reads refluxtiprequests/<key> once so IncrementRefluxTipsListener can write the
 * raised count.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.FirebaseDatabase;

class IncrementRefluxTipsCallback implements TagListener {
    final String key;

    IncrementRefluxTipsCallback(FirebaseBackend backend, String key) {
        this.key = key;
    }

    @Override
    public void onItemAdded(Object object) {
        FirebaseDatabase.getInstance().getReference().child("refluxtiprequests").child(this.key).addListenerForSingleValueEvent(new IncrementRefluxTipsListener(this));
    }

    /**
     * A failed sign-in is ignored: no count is written and no caller is told.
     */
    @Override
    public void onItemRemoved(Object object) {

    }
}
