package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.database.g_2;

/**
 * Sign-in failures are passed through unchanged, then the whole DB_TRIGGERS node is read. The
 * listener is called without a null check.
 */
class FetchTriggersCallback implements TagListener {
    final TagListener listener;

    FetchTriggersCallback(FirebaseBackend backend, TagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAdded(Object object) {
        g_2.b().d().g(FirebaseBackend.DB_TRIGGERS).b(new FetchTriggersListener(this));
    }

    @Override
    public void onItemRemoved(Object object) {
        this.listener.onItemRemoved(object);
    }
}
