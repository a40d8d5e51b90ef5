/*
 * Stand-in for Realm (io.realm), internal part: the stored objects of one file, per class, in
 * memory. The file holds a JSON map class name -> list of objects (public fields that are not
 * static, transient or @Ignore), written with Gson after each change and read when the store is
 * first opened in the process. A file that cannot be read is dropped, as with
 * deleteRealmIfMigrationNeeded.
 */
package io.realm;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RealmStore {

    private static final String TAG = "RealmStore";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, RealmStore> sStores = new HashMap<>();

    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only public fields are stored and copied here, so a private or protected field is
            // not kept by copyToRealm, copyFromRealm or a restart, unlike Realm, which also stores
            // non-public fields.
            return f.getAnnotation(Ignore.class) != null || !f.hasModifier(Modifier.PUBLIC);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final File mFile;
    private Map<String, List<RealmObject>> mObjects = new LinkedHashMap<>();

    private RealmStore(File file) {
        mFile = file;
    }

    /** The store kept in this file, loaded on first use in the process. */
    static synchronized RealmStore get(File file) {
        String key = file.getAbsolutePath();
        RealmStore store = sStores.get(key);
        if (store == null) {
            store = new RealmStore(file);
            store.load();
            sStores.put(key, store);
        }
        return store;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> list(Class<E> clazz) {
        List<RealmObject> list = mObjects.get(clazz.getName());
        return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) list);
    }

    /** Stores a copy of the object and returns that managed copy. */
    synchronized <E extends RealmObject> E add(E object) {
        E copy = copy(object);
        copy.realmStore = this;
        String name = object.getClass().getName();
        List<RealmObject> list = mObjects.get(name);
        if (list == null) {
            list = new ArrayList<>();
            mObjects.put(name, list);
        }
        list.add(copy);
        save();
        return copy;
    }

    /** Removes this very object (identity, not equality). */
    synchronized void remove(RealmObject object) {
        List<RealmObject> list = mObjects.get(object.getClass().getName());
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) {
                    list.remove(i);
                    break;
                }
            }
        }
        save();
    }

    synchronized Map<String, List<RealmObject>> snapshot() {
        Map<String, List<RealmObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<RealmObject>> entry : mObjects.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    synchronized void restore(Map<String, List<RealmObject>> snapshot) {
        // Only list membership is rolled back: the snapshot holds the same object instances, so
        // field values set on them by the failed transaction stay, unlike Realm, where cancelling
        // a transaction also reverts those writes.
        mObjects = snapshot;
        for (List<RealmObject> list : mObjects.values()) {
            for (RealmObject object : list) {
                object.realmStore = this;
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, List<RealmObject>> entry : mObjects.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                array.add(GSON.toJsonTree(object));
            }
            root.add(entry.getKey(), array);
        }
        File parent = mFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), UTF8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            Log.e(TAG, "save " + mFile, e);
        }
    }

    private void load() {
        if (!mFile.exists()) {
            return;
        }
        Map<String, List<RealmObject>> objects = new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(mFile), UTF8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey(), true, RealmStore.class.getClassLoader());
                List<RealmObject> list = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) GSON.fromJson(element, clazz);
                    object.realmStore = this;
                    list.add(object);
                }
                objects.put(entry.getKey(), list);
            }
            mObjects = objects;
        } catch (Exception e) {
            Log.e(TAG, "load " + mFile + ": stored data dropped", e);
        }
    }
}
