package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.d_2;
import com.google.firebase.database.g_2;

/**
 * Once sign-in succeeds, writes the country code from RefluxHelper under this device's profile,
 * keyed by the Android ID.
 */
class SaveLocationCallback implements TagListener {
    final Activity activity;
    final TagListener listener;

    SaveLocationCallback(FirebaseBackend backend, Activity activity, TagListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        final d_2 database = g_2.b().d();
        database.g(FirebaseBackend.DB_PROFILES).g(RefluxHelper.getAndroidId(activity)).g(FirebaseBackend.DB_COUNTRY_CODE).k(RefluxHelper.getCountryCode(activity), new SaveLocationCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        // A sign-in failure reaches the listener as null, so the failure object is dropped.
        if (listener != null) {
            listener.onItemRemoved(null);
        }
    }
}
