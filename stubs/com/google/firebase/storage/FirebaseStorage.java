// Stand-in for Firebase Storage's FirebaseStorage: the buckets are folders under
// <filesDir of the current Application>/firebase-storage.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {
    private static Application instanceApplication;
    private static FirebaseStorage instance;

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    /** The instance for the current Application, storing under that Application's files. */
    public static synchronized FirebaseStorage getInstance() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("No current Application to store files for");
        }
        if (instance == null || application != instanceApplication) {
            instance = new FirebaseStorage(new File(application.getFilesDir(), "firebase-storage"));
            instanceApplication = application;
        }
        return instance;
    }

    /** The reference for "gs://bucket" (the bucket root) or "gs://bucket/a/b". */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url != null && url.startsWith("gs://") ? url.substring(5) : "";
        String bucket = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        if (bucket.isEmpty() || bucket.equals(".") || bucket.equals("..")) {
            throw new IllegalArgumentException("Not a gs://bucket URL: " + url);
        }
        return new StorageReference(new File(folder, bucket), "").child(rest.substring(bucket.length()));
    }
}
