// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the value at one
// path, whose children come in the order of the reference or query it was read from.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    /** Keys that are 32-bit integers first, by number, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = integerKey(a);
        Integer y = integerKey(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private final String key;
    private final Object value;
    private final List<String> orderBy;

    DataSnapshot(String key, Object value, List<String> orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** A String, Boolean, Long or Double, a Map for a node, or null when absent. */
    public Object getValue() {
        // A node is always a Map here. The real getValue() gives a List for a node with array-like
        // integer keys.
        return value;
    }

    /** The value as the given type, null when absent; a value of another type throws. */
    public <T> T getValue(Class<T> type) {
        // Only a cast here. The real getValue(Class) also maps nodes to Java beans and converts
        // between number types.
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    public Iterable<DataSnapshot> getChildren() {
        Map<String, Object> children = children(value);
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (String childKey : sortedKeys(children, orderBy)) {
            snapshots.add(new DataSnapshot(childKey, children.get(childKey), null));
        }
        return snapshots;
    }

    /** Whether there is a value at the child path ("a" or "a/b"). */
    public boolean hasChild(String path) {
        return FirebaseDatabase.get(value, FirebaseDatabase.path(Collections.<String>emptyList(), path)) != null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    /**
     * The keys of a node in key order, or ordered by the value at orderBy in each child: missing
     * first, then false, true, numbers, strings, nodes; ties in key order.
     */
    static List<String> sortedKeys(Map<String, Object> node, List<String> orderBy) {
        List<String> keys = new ArrayList<>(node.keySet());
        if (orderBy != null) {
            Collections.sort(keys, (a, b) -> compareValues(
                    FirebaseDatabase.get(node.get(a), orderBy), FirebaseDatabase.get(node.get(b), orderBy)));
        }
        return keys;
    }

    private static int compareValues(Object a, Object b) {
        int rank = rank(a);
        if (rank != rank(b)) {
            return Integer.compare(rank, rank(b));
        }
        if (rank == 3) {
            return a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return rank == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : Boolean.FALSE.equals(value) ? 1 : Boolean.TRUE.equals(value) ? 2
                : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    private static Integer integerKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (Integer) (int) number : null;
    }
}
