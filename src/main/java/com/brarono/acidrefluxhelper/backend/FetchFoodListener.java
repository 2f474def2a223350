/*
 * Ends a single food read by wrapping the snapshot in a MedicationReview for onItemAdded; a
 * cancelled read sends its DatabaseError to onItemRemoved.
 */
package com.brarono.acidrefluxhelper.backend;

import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class FetchFoodListener implements ValueEventListener {
    final FetchFoodCallback outer;

    FetchFoodListener(FetchFoodCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        outer.listener.onItemRemoved(databaseError);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // No exists() check is made, so even an unknown foodId reaches the MedicationReview
        // constructor.
        MedicationReview review = new MedicationReview(dataSnapshot);
        outer.listener.onItemAdded(review);
    }
}
