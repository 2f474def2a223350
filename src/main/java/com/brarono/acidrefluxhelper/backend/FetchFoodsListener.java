package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

class FetchFoodsListener implements p {
    final FetchFoodsCallback outer;

    FetchFoodsListener(FetchFoodsCallback outer) {
        this.outer = outer;
    }

    @Override
    public void a(b_2 databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void b(a_2 dataSnapshot) {
        // The listener receives the list built by RefluxHelper.toEntryList, not the snapshot. Read
        // errors are passed on as they are.
        outer.listener.onItemAdded(RefluxHelper.toEntryList(dataSnapshot));
    }
}
