/*
 * After sign-in succeeds, reads profiles/<device id>/fo once, with the id taken from
 * RefluxHelper.getAndroidId, and lets RecordFirstOpenListener decide whether to write it.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;

class RecordFirstOpenCallback implements TagListener {
    /**
     * Root reference passed in by recordFirstOpen, which the listener reuses for its write.
     */
    final DatabaseReference reference;
    final Activity activity;

    RecordFirstOpenCallback(FirebaseBackend backend, DatabaseReference reference, Activity activity) {
        this.reference = reference;
        this.activity = activity;
    }

    @Override
    public void onItemAdded(Object item) {
        this.reference.child("profiles").child(RefluxHelper.getAndroidId(activity)).child("fo").addListenerForSingleValueEvent(new RecordFirstOpenListener(this));
    }

    /**
     * A failed sign-in is dropped without any write.
     */
    @Override
    public void onItemRemoved(Object item) {

    }
}
