/*
 * Runs when anonymous sign-in finishes: success starts a one-time read of foods/<foodId> handled
 * by FetchFoodListener, and failure forwards the failure object to the wrapped listener.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.FirebaseDatabase;

class FetchFoodCallback implements TagListener {
    final String foodId;
    final TagListener listener;

    FetchFoodCallback(FirebaseBackend backend, String foodId, TagListener listener) {
        this.foodId = foodId;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        FirebaseDatabase.getInstance().getReference().child("foods").child(foodId).addListenerForSingleValueEvent(new FetchFoodListener(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        // listener is called without a null check, so it must be non-null.
        this.listener.onItemRemoved(object);
    }
}
