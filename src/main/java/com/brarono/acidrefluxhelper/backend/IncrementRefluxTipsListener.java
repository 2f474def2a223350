package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.g_2;
import com.google.firebase.database.p;

class IncrementRefluxTipsListener implements p {
    final IncrementRefluxTipsCallback outer;

    IncrementRefluxTipsListener(IncrementRefluxTipsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void b(a_2 dataSnapshot) {
        // A missing value starts the count at 1. Otherwise the read value plus one is written,
        // e.g. 3 becomes 4.
        Integer currentGrade = dataSnapshot.g(Integer.class);

        if (currentGrade == null) {
            g_2.b().d().g("refluxtiprequests").g(outer.key).j(1);
        } else {
            g_2.b().d().g("refluxtiprequests").g(outer.key).j(currentGrade + 1);
        }
    }

    /**
     * A read error is dropped, so this tip request goes uncounted.
     */
    @Override
    public void a(b_2 databaseError) {
        // no-op
    }
}
