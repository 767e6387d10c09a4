// Stand-in for Firebase Storage's StorageReference: a path in a bucket folder, whose bytes are
// the file at <bucket folder>/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final File bucketFolder;
    private final String path;

    StorageReference(File bucketFolder, String path) {
        this.bucketFolder = bucketFolder;
        this.path = path;
    }

    /** The reference at a child path such as "a" or "a/b.jpg". */
    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(name);
            }
        }
        return new StorageReference(bucketFolder, joined.toString());
    }

    /** Stores the bytes here, making folders; the snapshot's download URL is the file's Uri. */
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(bucketFolder, path);
        try {
            File parent = file.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot make folder " + parent);
            }
            // Written at once, so the returned task is already complete, unlike the real
            // asynchronous upload.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
        return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file)), null);
    }

    /** Removes the stored file; fails when there is none. */
    public Task<Void> delete() {
        File file = new File(bucketFolder, path);
        if (!file.isFile() || !file.delete()) {
            return Task.forException(new FileNotFoundException("No object at " + path));
        }
        return Task.forResult(null);
    }
}
