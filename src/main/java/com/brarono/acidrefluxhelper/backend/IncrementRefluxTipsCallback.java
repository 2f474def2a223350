package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.g_2;

/**
 * Same flow as IncrementRequestsCallback but under "refluxtiprequests". The key arrives already
 * sanitized, and a sign-in failure is ignored.
 */
class IncrementRefluxTipsCallback implements TagListener {
    final String key;

    IncrementRefluxTipsCallback(FirebaseBackend backend, String key) {
        this.key = key;
    }

    @Override
    public void onItemAdded(Object object) {
        g_2.b().d().g("refluxtiprequests").g(this.key).b(new IncrementRefluxTipsListener(this));
    }

    @Override
    public void onItemRemoved(Object object) {

    }
}
