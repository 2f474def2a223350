/*
 * After sign-in, writes "yes" under profiles/<device id>/med at a child named after the medicine
 * and lets SetMedicationCompletion report the result; a failed sign-in calls onItemRemoved(null)
 * on the listener, if one was given.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class SetMedicationCallback implements TagListener {
    final Activity activity;
    final String medicineName;
    final TagListener listener;

    SetMedicationCallback(FirebaseBackend backend, Activity activity, String medicineName, TagListener listener) {
        this.activity = activity;
        this.medicineName = medicineName;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // The name goes through RefluxHelper.sanitizeKey and then lower-casing, so names that
        // differ only in case share one child; other medicines already under med are left as they
        // are.
        database.child(FirebaseBackend.DB_PROFILES).child(RefluxHelper.getAndroidId(activity)).child(FirebaseBackend.DB_MEDICATION).child(RefluxHelper.sanitizeKey(medicineName).toLowerCase()).setValue("yes", new SetMedicationCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        if (listener != null) {
            listener.onItemRemoved(null);
        }
    }
}
