// Stands in for Firebase Realtime Database's Query (not served): the one-shot read that
// DatabaseReference inherits.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Reads the node once, on the main looper, and hands it to the listener. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, database.read(path)));
            }
        });
    }
}
