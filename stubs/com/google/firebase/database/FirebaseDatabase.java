// Stand-in for Firebase Realtime Database's FirebaseDatabase: the whole database as an immutable
// in-memory tree (copied on write), starting from the classpath resource /firebase/database.json.
// Each write swaps in a new tree and tells every listener whose path's value or children changed.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String DATA_RESOURCE = "/firebase/database.json";

    private static Application instanceApplication;
    private static FirebaseDatabase instance;

    /** String, Boolean, Long, Double, an unmodifiable map in key order for a node, or null. */
    private Object root;
    /** Each listener with the query it listens to. */
    private final List<Map.Entry<Query, Object>> listeners = new ArrayList<>();

    /** The instance for the current Application: a new Application starts from the data file. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || application != instanceApplication) {
            instance = new FirebaseDatabase();
            instanceApplication = application;
        }
        return instance;
    }

    private FirebaseDatabase() {
        InputStream in = getClass().getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            return;
        }
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            root = scanner.hasNext() ? normalize(new JSONTokener(scanner.next()).nextValue()) : null;
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + DATA_RESOURCE, e);
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Registers a listener and posts it the current state at its query. */
    synchronized <L> L listen(Query query, L listener) {
        listeners.add(new SimpleImmutableEntry<Query, Object>(query, listener));
        query.dispatch(listener, null, root, true);
        return listener;
    }

    /** Unregisters the listener: later writes don't reach it. */
    synchronized void unlisten(Object listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    /** Posts the listener the current state at its query, without registering it. */
    synchronized void readOnce(Query query, Object listener) {
        query.dispatch(listener, null, root, true);
    }

    /** Writes each value (null removes) at its path, in order, then tells the listeners. */
    synchronized Task<Void> write(Map<List<String>, Object> changes) {
        Object newRoot = root;
        // Later entries overwrite earlier ones here. The real updateChildren throws when one path
        // is an ancestor of another.
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            newRoot = put(newRoot, change.getKey(), 0, normalize(change.getValue()));
        }
        Object oldRoot = root;
        root = newRoot;
        for (Map.Entry<Query, Object> entry : listeners) {
            entry.getKey().dispatch(entry.getValue(), oldRoot, newRoot, false);
        }
        return Task.forResult(null);
    }

    /** The node with value put at path (from index i on); nodes left empty disappear. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> children = new TreeMap<>(DataSnapshot.KEY_ORDER);
        if (node instanceof Map) {
            children.putAll((Map<String, Object>) node);
        }
        Object child = put(children.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            children.remove(path.get(i));
        } else {
            children.put(path.get(i), child);
        }
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** base followed by the keys of an "a/b" path. */
    static List<String> path(List<String> base, String relative) {
        List<String> path = new ArrayList<>(base);
        for (String key : Objects.requireNonNull(relative, "path").split("/")) {
            if (!key.isEmpty()) {
                path.add(checkKey(key));
            }
        }
        return Collections.unmodifiableList(path);
    }

    /** A key may not be empty nor hold / . # $ [ ] or control characters. */
    private static String checkKey(String key) {
        if (!key.matches("[^/.#$\\[\\]\\x00-\\x1F\\x7F]+")) {
            throw new DatabaseException("Invalid key: '" + key + "'");
        }
        return key;
    }

    /** A value as stored: String, Boolean, Long (integer types), Double, a node; null if empty. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL || value instanceof String || value instanceof Boolean) {
            return value == JSONObject.NULL ? null : value;
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>(DataSnapshot.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(node, key, ((JSONObject) value).opt(key));
            }
        } else {
            // Lists and Java beans end up here. The real setValue stores a List as a node keyed 0,
            // 1, 2… and a bean by its properties.
            throw new DatabaseException("Cannot store a " + value.getClass().getName());
        }
        return node.isEmpty() ? null : Collections.unmodifiableMap(node);
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = normalize(value);
        if (child != null) {
            node.put(checkKey(key), child);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
