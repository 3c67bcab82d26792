/*
 * Stand-in for Realm Java's io.realm.RealmQuery: filters the objects of one class of the in-memory
 * store by field value (equalTo) or by substring, case-sensitive as Realm's default (contains).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return filter(field, v -> v instanceof Number && value instanceof Number
                ? ((Number) v).longValue() == ((Number) value).longValue() : Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return filter(field, v -> v != null && v.toString().contains(value));
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    public RealmResults<E> findAll() {
        // A fixed list of what matched, not kept up to date with later writes as Realm's live
        // results are.
        return new RealmResults<>(objects);
    }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        List<E> kept = new ArrayList<>();
        for (E o : objects) {
            if (test.test(read(o, field))) kept.add(o);
        }
        return new RealmQuery<>(kept);
    }

    private static Object read(Object o, String field) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + field + " in " + o.getClass().getName());
    }
}
