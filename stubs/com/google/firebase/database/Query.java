// Stand-in for Firebase Realtime Database's Query: a path in the in-memory database, read in key
// order or ordered by one child's value, to which value and child listeners attach.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    /** The path of the child whose value orders the children, or null for key order. */
    private final List<String> orderBy;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, FirebaseDatabase.path(Collections.<String>emptyList(), path));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        return database.listen(this, listener);
    }

    /** Posts the listener the current value here once; later writes don't reach it. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return database.listen(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    /**
     * Posts the listener what changed at this path between two trees: a value listener the new
     * value (always when initial), a child listener each child removed, added or changed.
     */
    void dispatch(Object listener, Object oldRoot, Object newRoot, boolean initial) {
        Object before = FirebaseDatabase.get(oldRoot, path);
        Object after = FirebaseDatabase.get(newRoot, path);
        if (listener instanceof ValueEventListener) {
            if (initial || !Objects.equals(before, after)) {
                DataSnapshot snapshot = new DataSnapshot(key(), after, orderBy);
                FirebaseDatabase.post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
            }
            return;
        }
        ChildEventListener childListener = (ChildEventListener) listener;
        Map<String, Object> was = DataSnapshot.children(before);
        Map<String, Object> now = DataSnapshot.children(after);
        for (String key : DataSnapshot.sortedKeys(was, orderBy)) {
            if (!now.containsKey(key)) {
                DataSnapshot snapshot = new DataSnapshot(key, was.get(key), null);
                FirebaseDatabase.post(() -> childListener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (String key : DataSnapshot.sortedKeys(now, orderBy)) {
            DataSnapshot snapshot = new DataSnapshot(key, now.get(key), null);
            String previousKey = previous;
            if (!was.containsKey(key)) {
                FirebaseDatabase.post(() -> childListener.onChildAdded(snapshot, previousKey));
            } else if (!was.get(key).equals(now.get(key))) {
                // This stub never calls onChildMoved, which the real Query calls when a child's
                // place in the order changes.
                FirebaseDatabase.post(() -> childListener.onChildChanged(snapshot, previousKey));
            }
            previous = key;
        }
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
