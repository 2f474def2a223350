/*
 * After sign-in succeeds, reads the whole foods node once through FetchFoodsListener; a sign-in
 * failure goes straight to the wrapped listener's onItemRemoved.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.FirebaseDatabase;

class FetchFoodsCallback implements TagListener {
    final TagListener listener;

    /**
     * listener must be non-null; it is called without a check.
     */
    FetchFoodsCallback(FirebaseBackend backend, TagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        FirebaseDatabase.getInstance().getReference().child(FirebaseBackend.DB_FOODS).addListenerForSingleValueEvent(new FetchFoodsListener(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        this.listener.onItemRemoved(object);
    }
}
