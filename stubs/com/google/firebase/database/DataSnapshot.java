/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served): a
 * copy of one node of the in-memory tree (see FirebaseDatabase). getValue(Class) maps it to
 * String, Long, Integer, Double, Boolean, Map, or a POJO with a no-argument constructor whose
 * properties are set through setters (setX) or fields named like the keys.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversion failures surface as IllegalArgumentException in this stub, whereas Firebase's mapper
 * throws DatabaseException.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object v, Class<T> type) {
        if (v == null) return null;
        Class<?> t = box(type);
        Object out;
        if (t.isInstance(v) && !(v instanceof Map)) {
            out = v;
        } else if (v instanceof Number && Number.class.isAssignableFrom(t)) {
            Number n = (Number) v;
            if (t == Long.class) out = n.longValue();
            else if (t == Integer.class) out = n.intValue();
            else if (t == Double.class) out = n.doubleValue();
            else if (t == Float.class) out = n.floatValue();
            else if (t == Short.class) out = n.shortValue();
            else throw cannot(v, type);
        } else if (v instanceof Map && t.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), convert(e.getValue(), Object.class));
            out = map;
        } else if (v instanceof Map && !t.isPrimitive() && !t.getName().startsWith("java.")) {
            out = toBean((Map<String, Object>) v, t);
        } else {
            throw cannot(v, type);
        }
        return (T) out;
    }

    private static Object toBean(Map<String, Object> data, Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object bean = c.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String key = e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method m = null;
                for (Method candidate : type.getMethods()) {
                    if (candidate.getName().equals(setter) && candidate.getParameterCount() == 1
                            && !Modifier.isStatic(candidate.getModifiers())) m = candidate;
                }
                if (m != null) {
                    m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                    continue;
                }
                Field f = field(type, key);
                if (f != null) {
                    f.setAccessible(true);
                    f.set(bean, convert(e.getValue(), f.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not map data to " + type.getName(), e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers())) return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> t) {
        if (t == long.class) return Long.class;
        if (t == int.class) return Integer.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == boolean.class) return Boolean.class;
        return t;
    }

    private static IllegalArgumentException cannot(Object v, Class<?> type) {
        return new IllegalArgumentException("Can't convert " + v.getClass().getName() + " to " + type.getName());
    }
}
