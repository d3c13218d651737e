/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served).
 * One in-memory JSON tree shared by the whole process: writes change it at once, and every value
 * listener whose data changed is called on the main Looper, as the real client delivers events.
 * Leaves are String, Long, Double and Boolean; nodes are maps sorted in the database's key order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Listener delivery and the tree share one static LOCK, and each Registration keeps the last value
 * it was given, so a write calls back only the listeners whose data actually changed. The tree
 * starts empty in every process, with no persistence, rules or offline queue.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Keys that are 32-bit integers come first in numeric order, the others follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final Object LOCK = new Object();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Integer asInt(String s) {
        try {
            int i = Integer.parseInt(s);
            return String.valueOf(i).equals(s) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A value listener on a path, limited to the last {@code limit} children when limit > 0. */
    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    // ---- reading ----

    static Object read(List<String> path, int limit) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            node = copy(node);
            if (limit > 0 && node instanceof TreeMap) {
                TreeMap<String, Object> map = (TreeMap<String, Object>) node;
                while (map.size() > limit) map.pollFirstEntry();
            }
            return node;
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    // ---- listeners ----

    static void listen(Query query, ValueEventListener listener, boolean once) {
        Registration reg = new Registration(query, listener);
        synchronized (LOCK) {
            reg.last = read(query.path, query.limit);
            if (!once) registrations.add(reg);
        }
        deliver(reg, reg.last, once);
    }

    static void unlisten(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(r -> r.listener == listener && r.query.path.equals(query.path));
        }
    }

    private static void deliver(Registration reg, Object value, boolean once) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(reg.query.path), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean live;
            synchronized (LOCK) {
                live = once || registrations.contains(reg);
            }
            if (live) reg.listener.onDataChange(snapshot);
        });
    }

    /** After a write under {@code changed}, calls each listener above or below it whose data changed. */
    private static void fire(List<String> changed) {
        List<Registration> due = new ArrayList<>();
        synchronized (LOCK) {
            for (Registration reg : registrations) {
                List<String> p = reg.query.path;
                int n = Math.min(p.size(), changed.size());
                if (!p.subList(0, n).equals(changed.subList(0, n))) continue;
                Object now = read(p, reg.query.limit);
                if (!Objects.equals(now, reg.last)) {
                    reg.last = now;
                    due.add(reg);
                }
            }
        }
        for (Registration reg : due) deliver(reg, reg.last, false);
    }

    // ---- writing ----

    static void write(List<String> path, Object value) {
        synchronized (LOCK) {
            put(path, toData(value));
        }
        fire(path);
    }

    static void update(List<String> path, Map<String, Object> values) {
        synchronized (LOCK) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                put(DatabaseReference.join(path, e.getKey()), toData(e.getValue()));
            }
        }
        fire(path);
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object data) {
        if (path.isEmpty()) {
            root = data;
            return;
        }
        if (!(root instanceof Map)) root = new TreeMap<String, Object>(KEY_ORDER);
        List<Map<String, Object>> trail = new ArrayList<>();
        Map<String, Object> node = (Map<String, Object>) root;
        for (String key : path.subList(0, path.size() - 1)) {
            trail.add(node);
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>(KEY_ORDER);
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (data == null) node.remove(last);
        else node.put(last, data);
        // Empty nodes do not exist in the database: prune them upwards.
        for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {
            trail.get(i).remove(path.get(i));
            node = trail.get(i);
        }
        if (((Map<?, ?>) root).isEmpty()) root = null;
    }

    /** Turns what the app writes (maps, POJOs, numbers, ServerValue.TIMESTAMP) into tree data. */
    static Object toData(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        // The device clock is used here, whereas Firebase replaces TIMESTAMP with the server's
        // time.
        if (ServerValue.TIMESTAMP.equals(v)) return System.currentTimeMillis();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            // Keys are taken as they are, through String.valueOf, in this stub; Firebase rejects
            // non-string map keys and keys containing '.', '#', '$', '[', ']' or '/'.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), toData(e.getValue()));
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) map.put(String.valueOf(i++), toData(o));
        } else {
            try {
                // Firebase's @Exclude and @PropertyName annotations are not looked at here, so
                // every public getter and field is written under its plain name.
                for (Method m : v.getClass().getMethods()) {
                    String name = propertyOf(m);
                    if (name != null) map.put(name, toData(m.invoke(v)));
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        map.put(f.getName(), toData(f.get(v)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        for (Iterator<Object> it = map.values().iterator(); it.hasNext(); ) {
            if (it.next() == null) it.remove();
        }
        // An object with no readable properties turns into null here, so writing it deletes the
        // node, whereas Firebase's mapper throws because it finds no properties to serialize.
        return map.isEmpty() ? null : map;
    }

    /** Bean property read by a public getter (getX / isX), or null. */
    private static String propertyOf(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class) return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3) rest = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) rest = n.substring(2);
        else return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
