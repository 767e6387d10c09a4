// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory database
// that can be written; each write is done at once and returns a finished Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    /** In ASCII order, so that push keys of equal length sort as their numbers do. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Milliseconds times 65536 plus a count within the millisecond, growing at every push. */
    private static long lastPush;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The reference at a child path such as "a" or "a/b". */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.path(this.path, path));
    }

    /** A new child whose key sorts after every key pushed before, even within one millisecond. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return key();
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        // Done at once here. The real Task completes only when the server confirms the write.
        return database.write(Collections.singletonMap(path, value));
    }

    /** Sets each given child (keys may be paths such as "a/b"), leaving the other children. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(FirebaseDatabase.path(path, entry.getKey()), entry.getValue());
        }
        return database.write(changes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** 10 characters of the growing push count, then 10 random ones. */
    private static synchronized String nextPushKey() {
        // These keys differ in shape from real push ids, which are 8 timestamp characters followed
        // by 12 random ones.
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis() << 16);
        StringBuilder key = new StringBuilder();
        append(key, lastPush, 10);
        append(key, RANDOM.nextLong() >>> 4, 10);
        return key.toString();
    }

    private static void append(StringBuilder key, long number, int length) {
        for (int shift = 6 * (length - 1); shift >= 0; shift -= 6) {
            key.append(PUSH_CHARS.charAt((int) (number >>> shift) & 63));
        }
    }
}
