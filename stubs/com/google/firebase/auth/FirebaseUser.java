// Stand-in for Firebase Authentication's FirebaseUser: one account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;
    private volatile String displayName;

    FirebaseUser(String uid, String email, String password, String displayName) {
        this.uid = uid;
        this.email = email;
        this.password = password;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Null until a profile update sets it. */
    public String getDisplayName() {
        return displayName;
    }

    /** Applies the display name of the request, when the request sets one. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            // Set at once here. The real call waits for the server.
            displayName = request.displayName;
        }
        return Task.forResult(null);
    }
}
