package com.brarono.acidrefluxhelper.backend;

import c.e.a.a.h.d_2;
import c.e.a.a.h.i_2;

/**
 * A null listener is allowed. Success gives onItemAdded(null) and failure gives
 * onItemRemoved(null) with no detail. saveFoodRating starts its decrement from that success call.
 */
class IncrementCounterCompletion implements d_2<Void> {
    final IncrementCounterListener outer;

    IncrementCounterCompletion(IncrementCounterListener outer) {
        this.outer = outer;
    }

    @Override
    public void a(i_2<Void> task) {
        if (outer.listener != null) {
            if (task.q()) {
                outer.listener.onItemAdded(null);
            } else {
                outer.listener.onItemRemoved(null);
            }
        }
    }
}
