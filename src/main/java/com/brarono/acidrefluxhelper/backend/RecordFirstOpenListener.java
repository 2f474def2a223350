package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

/**
 * The write uses the current time in milliseconds. Because an existing value is never replaced,
 * repeated calls keep the first stored time.
 */
class RecordFirstOpenListener implements p {
    final RecordFirstOpenCallback outer;

    RecordFirstOpenListener(RecordFirstOpenCallback outer) {
        this.outer = outer;
    }

    @Override
    public void b(a_2 dataSnapshot) {
        // only record when no first open has been stored yet
        if (!dataSnapshot.c()) {
            this.outer.reference.g("profiles").g(RefluxHelper.getAndroidId(outer.activity)).g("fo").j(System.currentTimeMillis());
        }
    }

    /**
     * After a read error, no timestamp is written on this launch.
     */
    @Override
    public void a(b_2 databaseError) {
        //no-op
    }
}
