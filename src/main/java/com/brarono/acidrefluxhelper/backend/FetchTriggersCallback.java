/*
 * After sign-in succeeds, reads the whole triggers node once through FetchTriggersListener; a
 * sign-in failure goes straight to the wrapped listener's onItemRemoved.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.FirebaseDatabase;

class FetchTriggersCallback implements TagListener {
    final TagListener listener;

    /**
     * listener must be non-null; it is called without a check.
     */
    FetchTriggersCallback(FirebaseBackend backend, TagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        FirebaseDatabase.getInstance().getReference().child(FirebaseBackend.DB_TRIGGERS).addListenerForSingleValueEvent(new FetchTriggersListener(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        this.listener.onItemRemoved(object);
    }
}
