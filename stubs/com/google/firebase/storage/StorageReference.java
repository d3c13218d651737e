/*
 * Stand-in for Firebase Storage's StorageReference (firebase-storage is not served): a path whose
 * object is kept as a file under the app's files directory (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String relative) {
        StringBuilder p = new StringBuilder(path);
        for (String part : relative.split("/")) {
            if (!part.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(part);
        }
        return new StorageReference(root, p.toString());
    }

    /** The object's path from the bucket root, starting with a slash. */
    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(root, path);
    }

    /** Stores everything the stream gives as this object, then closes the stream. */
    public UploadTask putStream(InputStream stream) {
        File target = file();
        try (InputStream in = stream) {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this))));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Copies this object into the given file. */
    public FileDownloadTask getFile(File destination) {
        try (InputStream in = new FileInputStream(file()); OutputStream out = new FileOutputStream(destination)) {
            copy(in, out);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f))
                : Tasks.forException(new FileNotFoundException("Object does not exist: " + getPath()));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
