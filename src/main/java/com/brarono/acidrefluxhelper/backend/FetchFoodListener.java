package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.p;

class FetchFoodListener implements p {
    final FetchFoodCallback outer;

    FetchFoodListener(FetchFoodCallback outer) {
        this.outer = outer;
    }

    @Override
    public void a(b_2 databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void b(a_2 dataSnapshot) {
        // The listener receives a MedicationReview built from this food's snapshot. Read errors
        // reach the listener unchanged.
        MedicationReview review = new MedicationReview(dataSnapshot);
        outer.listener.onItemAdded(review);
    }
}
