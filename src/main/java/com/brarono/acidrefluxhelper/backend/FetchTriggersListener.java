package com.brarono.acidrefluxhelper.backend;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

/**
 * Hands the raw snapshot to the listener. FetchFoodsListener instead converts its snapshot with
 * RefluxHelper.toEntryList.
 */
class FetchTriggersListener implements p {
    final FetchTriggersCallback outer;

    FetchTriggersListener(FetchTriggersCallback outer) {
        this.outer = outer;
    }

    @Override
    public void a(b_2 databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void b(a_2 dataSnapshot) {
        outer.listener.onItemAdded(dataSnapshot);
    }
}
