// Stand-in for Firebase Storage's UploadTask: the finished upload of StorageReference.putBytes.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /** The file: Uri of the stored bytes. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
