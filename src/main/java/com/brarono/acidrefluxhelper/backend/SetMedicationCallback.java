package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.d_2;
import com.google.firebase.database.g_2;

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
        final d_2 database = g_2.b().d();
        // The name is sanitized and then lowercased, so "Abc" and "abc" share one key. The value
        // written is always "yes".
        database.g(FirebaseBackend.DB_PROFILES).g(RefluxHelper.getAndroidId(activity)).g(FirebaseBackend.DB_MEDICATION).g(RefluxHelper.sanitizeKey(medicineName).toLowerCase()).k("yes", new SetMedicationCompletion(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        // A sign-in failure reaches the listener as null, so the failure object is dropped.
        if (listener != null) {
            listener.onItemRemoved(null);
        }
    }
}
