/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not served):
 * reads and writes the process's in-memory tree (see FirebaseDatabase). Writes apply at once and
 * hand back a completed Task, whose listeners play-services-tasks calls on the main thread.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String ORDERED = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastTime, sequence;

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), 0);
    }

    static List<String> join(List<String> path, String relative) {
        List<String> out = new ArrayList<>(path);
        for (String part : relative.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(join(this.path, path));
    }

    /** A child with a new key: unique in the process, and later keys sort after earlier ones. */
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (DatabaseReference.class) {
            long now = Math.max(System.currentTimeMillis(), lastTime);
            sequence = now == lastTime ? sequence + 1 : 0;
            lastTime = now;
            append(key, now, 8);
            append(key, sequence, 4);
        }
        for (int i = 0; i < 8; i++) key.append(ORDERED.charAt(RANDOM.nextInt(64)));
        return child(key.toString());
    }

    private static void append(StringBuilder out, long value, int digits) {
        char[] c = new char[digits];
        for (int i = digits - 1; i >= 0; i--, value >>>= 6) c[i] = ORDERED.charAt((int) (value & 63));
        out.append(c);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.update(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
