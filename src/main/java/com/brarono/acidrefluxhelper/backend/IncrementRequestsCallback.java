/*
 * After sign-in, reads requests/<key> once so IncrementRequestsListener can write the raised
 * count.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.FirebaseDatabase;

class IncrementRequestsCallback implements TagListener {
    final String key;

    IncrementRequestsCallback(FirebaseBackend backend, String key) {
        this.key = key;
    }

    @Override
    public void onItemAdded(Object object) {
        FirebaseDatabase.getInstance().getReference().child("requests").child(this.key).addListenerForSingleValueEvent(new IncrementRequestsListener(this));
    }

    /**
     * A failed sign-in is ignored: no count is written and no caller is told.
     */
    @Override
    public void onItemRemoved(Object object) {

    }
}
