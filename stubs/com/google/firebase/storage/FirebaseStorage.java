/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): objects are
 * files under the app's files directory (firebase-storage/<path>), and download URLs are file URLs.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        File root = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
        return new StorageReference(root, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
