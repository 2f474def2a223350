/*
 * Forwards the outcome of the counter write begun by IncrementCounterListener to that listener's
 * optional TagListener, calling onItemAdded(null) on success.
 */
package com.brarono.acidrefluxhelper.backend;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class IncrementCounterCompletion implements OnCompleteListener<Void> {
    final IncrementCounterListener outer;

    IncrementCounterCompletion(IncrementCounterListener outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (outer.listener != null) {
            if (task.isSuccessful()) {
                outer.listener.onItemAdded(null);
            } else {
                // A failed write passes null rather than the task's exception.
                outer.listener.onItemRemoved(null);
            }
        }
    }
}
