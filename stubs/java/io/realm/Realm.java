/*
 * Stand-in for Realm Java's io.realm.Realm (its Android library needs native code that the JVM
 * here lacks). An in-memory object store with the members this app calls: objects are kept per
 * configuration name and class, keyed by their @PrimaryKey field; queries, copies and deletes act
 * on that store. Not persisted across processes.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<String, Map<Class<?>, Map<Object, RealmObject>>> FILES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, Map<Object, RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        synchronized (FILES) {
            tables = FILES.computeIfAbsent(configuration.getName(), k -> new HashMap<>());
        }
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (FILES) {
            return FILES.remove(configuration.getName()) != null;
        }
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @Override
    public void close() {
    }

    /**
     * The query works on the objects stored at this call, so later writes don't reach it, unlike
     * Realm's lazily run query.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> all = new ArrayList<>();
        synchronized (tables) {
            Map<Object, RealmObject> table = tables.get(clazz);
            if (table != null) for (RealmObject o : table.values()) all.add(clazz.cast(o));
        }
        return new RealmQuery<>(all);
    }

    /**
     * Needs no open transaction in this stub, unlike Realm, which throws IllegalStateException
     * when data is changed outside one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E managed = copy(object);
        managed.store = this;
        synchronized (tables) {
            tables.computeIfAbsent(object.getClass(), k -> new LinkedHashMap<>()).put(primaryKey(object), managed);
        }
        return managed;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) managed.add(copyToRealmOrUpdate(object));
        return managed;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    void remove(RealmObject object) {
        synchronized (tables) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) table.values().remove(object);
        }
    }

    private static Object primaryKey(Object object) {
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                try {
                    f.setAccessible(true);
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // A class with no @PrimaryKey field is keyed by the object itself here, unlike Realm,
        // whose copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        return object;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            Class<?> c = object.getClass();
            java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    // Field values are copied by reference, so nested objects and lists stay
                    // shared, unlike Realm, which copies them as well.
                    f.set(copy, f.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
