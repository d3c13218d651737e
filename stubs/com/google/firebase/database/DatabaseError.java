/*
 * Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served). The
 * in-memory tree has no access rules or network, so no read is ever cancelled with one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
