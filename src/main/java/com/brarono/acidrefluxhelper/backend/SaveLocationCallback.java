/*
 * After sign-in, writes the country code from RefluxHelper.getCountryCode to profiles/<device
 * id>/loc and lets SaveLocationCompletion report the result; a failed sign-in calls
 * onItemRemoved(null) on the listener, if one was given.
 */
package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class SaveLocationCallback implements TagListener {
    final Activity activity;
    final TagListener listener;

    SaveLocationCallback(FirebaseBackend backend, Activity activity, TagListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Keyed by RefluxHelper.getAndroidId, so each device keeps one loc value that every save
        // overwrites.
        database.child(FirebaseBackend.DB_PROFILES).child(RefluxHelper.getAndroidId(activity)).child(FirebaseBackend.DB_COUNTRY_CODE).setValue(RefluxHelper.getCountryCode(activity), new SaveLocationCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        if (listener != null) {
            listener.onItemRemoved(null);
        }
    }
}
