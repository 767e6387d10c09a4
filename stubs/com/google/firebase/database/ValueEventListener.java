// Stand-in for Firebase Realtime Database's ValueEventListener: gets the value at a path when
// attached and after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
