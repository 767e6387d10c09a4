// Stand-in for Firebase Authentication's FirebaseAuth: email/password accounts kept in memory,
// starting from the classpath resource /firebase/users.json, with one signed-in user at a time.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class FirebaseAuth {
    private static final String USERS_RESOURCE = "/firebase/users.json";

    private static Application instanceApplication;
    private static FirebaseAuth instance;

    private final List<FirebaseUser> accounts = new ArrayList<>();
    private FirebaseUser currentUser;

    /** Told when the signed-in user changes; the app only declares a field of this type. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** The instance for the current Application: a new Application starts from the users file. */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || application != instanceApplication) {
            instance = new FirebaseAuth();
            instanceApplication = application;
        }
        return instance;
    }

    private FirebaseAuth() {
        InputStream in = getClass().getResourceAsStream(USERS_RESOURCE);
        if (in == null) {
            return;
        }
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray users = new JSONObject(scanner.hasNext() ? scanner.next() : "{}").optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                String uid = user.optString("localId");
                accounts.add(new FirebaseUser(uid.isEmpty() ? newUid() : uid, user.getString("email"),
                        user.optString("password"), user.isNull("displayName") ? null : user.getString("displayName")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + USERS_RESOURCE, e);
        }
    }

    /** Makes an account and signs it in; fails on an email already taken or a short password. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null) {
            return Task.forException(new IllegalArgumentException("Email and password are required."));
        }
        if (find(email) != null) {
            // A plain Exception here. The real library fails with
            // FirebaseAuthUserCollisionException, and with FirebaseAuthWeakPasswordException for a
            // short password.
            return Task.forException(new Exception("The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Task.forException(new Exception("The password must be at least 6 characters long."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, password, null);
        accounts.add(user);
        return signIn(user);
    }

    /** Signs in the account with that email if the password is its own. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = find(email);
        if (user == null || !user.password.equals(password)) {
            // A plain Exception here. Real sign-in fails with FirebaseAuthInvalidUserException or
            // FirebaseAuthInvalidCredentialsException.
            return Task.forException(new Exception("The email or the password is wrong."));
        }
        return signIn(user);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * No AuthStateListener is told here, unlike the real signOut.
     */
    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        AuthResult result = () -> user;
        return Task.forResult(result);
    }

    private FirebaseUser find(String email) {
        for (FirebaseUser account : accounts) {
            if (account.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** A random id of 32 letters and digits, valid as a database key. */
    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
