package com.brarono.acidrefluxhelper.backend;

import c.e.a.a.h.d_2;
import c.e.a.a.h.i_2;

/**
 * Same reporting as IncrementCounterCompletion: the listener may be null, and null is passed on
 * both success and failure.
 */
class DecrementCounterCompletion implements d_2<Void> {
    final DecrementCounterListener outer;

    DecrementCounterCompletion(DecrementCounterListener outer) {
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
