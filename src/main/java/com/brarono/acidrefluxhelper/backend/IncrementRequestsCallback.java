package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.g_2;

/**
 * The key arrives already passed through RefluxHelper.sanitizeKey.
 */
class IncrementRequestsCallback implements TagListener {
    final String key;

    IncrementRequestsCallback(FirebaseBackend backend, String key) {
        this.key = key;
    }

    @Override
    public void onItemAdded(Object object) {
        g_2.b().d().g("requests").g(this.key).b(new IncrementRequestsListener(this));
    }

    /**
     * A sign-in failure is ignored, and no request is counted.
     */
    @Override
    public void onItemRemoved(Object object) {

    }
}
