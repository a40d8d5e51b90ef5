/*
 * Stand-in for Realm (io.realm): filters the stored objects of one class by field values (fields
 * read by reflection).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<E> matches;

    RealmQuery(Class<E> clazz, List<E> stored) {
        this.clazz = clazz;
        // The stored objects are copied into this list when the query is made, so later writes
        // never show in it or in the RealmResults built from it, unlike Realm, whose results are
        // live and update themselves after each write.
        this.matches = new ArrayList<>(stored);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = findField(fieldName);
        List<E> kept = new ArrayList<>();
        for (E item : matches) {
            Object current;
            try {
                current = field.get(item);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null ? current == null : value.equals(current)) {
                kept.add(item);
            }
        }
        matches.clear();
        matches.addAll(kept);
        return this;
    }

    private Field findField(String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName());
    }
}
