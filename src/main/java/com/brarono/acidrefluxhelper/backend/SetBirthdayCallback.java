/*
 * After sign-in, writes the birthday string unchanged to profiles/<device id>/bd and lets
 * SetBirthdayCompletion report the result; a failed sign-in calls onItemRemoved(null) on the
 * listener, if one was given.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class SetBirthdayCallback implements TagListener {
    final Activity activity;
    final String birthday;
    final TagListener listener;

    SetBirthdayCallback(FirebaseBackend backend, Activity activity, String birthday, TagListener listener) {
        this.activity = activity;
        this.birthday = birthday;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Each call overwrites the previous bd value for this device id, since setValue replaces
        // the node.
        database.child(FirebaseBackend.DB_PROFILES).child(RefluxHelper.getAndroidId(activity)).child(FirebaseBackend.DB_BIRTHDAY).setValue(birthday, new SetBirthdayCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        // The sign-in failure itself is replaced by null.
        if (listener != null) {
            listener.onItemRemoved(null);
        }
    }
}
