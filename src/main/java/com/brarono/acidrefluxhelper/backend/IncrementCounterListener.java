package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.Unboxer;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.g_2;
import com.google.firebase.database.p;

/**
 * The new value is computed on the device from the value just read, e.g. read 4, write 5. The
 * write's outcome is reported by IncrementCounterCompletion.
 */
class IncrementCounterListener implements p  {
    final String key;
    final TagListener listener;

    IncrementCounterListener(FirebaseBackend backend, String key, TagListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void a(b_2 databaseError) {
        // A read error goes straight to the listener, and nothing is written.
        listener.onItemRemoved(databaseError);
    }

    @Override
    public void b(a_2 dataSnapshot) {
        long value = Unboxer.toLongOrZero(dataSnapshot.g(Long.class));

        g_2.b().d().g(key).j(value + 1).c(new IncrementCounterCompletion(this));
    }
}
