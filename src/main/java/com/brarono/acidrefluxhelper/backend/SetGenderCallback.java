/*
 * After sign-in, writes the gender string unchanged to profiles/<device id>/gnd and lets
 * SetGenderCompletion report the result; a failed sign-in calls onItemRemoved(null) on the
 * listener, if one was given.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class SetGenderCallback implements TagListener {
    final Activity activity;
    final String gender;
    final TagListener listener;

    SetGenderCallback(FirebaseBackend backend, Activity activity, String gender, TagListener listener) {
        this.activity = activity;
        this.gender = gender;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Each call overwrites the previous gnd value for this device id, since setValue replaces
        // the node.
        database.child(FirebaseBackend.DB_PROFILES).child(RefluxHelper.getAndroidId(activity)).child(FirebaseBackend.DB_GENDER).setValue(gender, new SetGenderCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        if (listener != null) {
            // The sign-in failure itself is replaced by null.
            listener.onItemRemoved(null);
        }
    }
}
