// Stands in for Firebase Realtime Database's DataSnapshot (not served): an immutable copy of one
// node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** The snapshot at a relative path; a missing child gives a snapshot that does not exist. */
    public DataSnapshot child(String path) {
        DataSnapshot result = this;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            Object childValue = result.value instanceof Map ? ((Map<?, ?>) result.value).get(segment) : null;
            result = new DataSnapshot(segment, childValue);
        }
        return result;
    }

    /** The direct children, ordered by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : new TreeMap<>(FirebaseDatabase.castMap(value)).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** The value as the given type; a stored Long comes back as an Integer when one is asked for. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Long && valueType == Integer.class) {
            return valueType.cast(((Long) value).intValue());
        }
        return valueType.cast(value);
    }
}
