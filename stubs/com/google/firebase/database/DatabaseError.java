// Stand-in for Firebase Realtime Database's DatabaseError: why a listener was cancelled. The
// in-memory database has no access rules, so it never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
