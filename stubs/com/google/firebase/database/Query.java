/*
 * Stand-in for Firebase Realtime Database's Query (firebase-database is not served): a path in
 * the process's in-memory tree (see FirebaseDatabase), optionally limited to its last children.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final int limit;

    Query(List<String> path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(path, limit);
    }

    /** Called on the main thread with the current data, then again each time that data changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    /** Called once on the main thread with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }
}
