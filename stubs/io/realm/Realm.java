/*
 * Stand-in for Realm (io.realm): Realm's native core does not run here, so this is a small object
 * store. Objects are kept per class in memory and written to a file named by the configuration
 * (e.g. "pos.realm") in the app's files dir after every change; the file is read when the store is
 * first opened, so stored notices survive a restart.
 * executeTransaction runs the transaction on the caller's thread, then saves; executeTransactionAsync
 * runs it the same way AT ONCE, in call order, as there is no background writer here.
 * A transaction that throws is logged and its changes to the stored lists are undone.
 */
package io.realm;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final String TAG = "Realm";

    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;

    private final RealmStore mStore;

    private Realm(RealmStore store) {
        mStore = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        RealmConfiguration configuration = sDefaultConfiguration != null
                ? sDefaultConfiguration : new RealmConfiguration.Builder().build();
        File file = new File(sContext.getFilesDir(), configuration.getRealmFileName());
        return new Realm(RealmStore.get(file));
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (mStore) {
            Map<String, List<RealmObject>> before = mStore.snapshot();
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                Log.e(TAG, "transaction failed, changes undone", e);
                mStore.restore(before);
            }
            mStore.save();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, mStore.list(clazz));
    }

    /** Stores a copy of the object; returns the stored (managed) copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return mStore.add(object);
    }

    /** Detached copies of the given (stored) objects. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(RealmStore.copy(object));
        }
        return copies;
    }

    /** The store stays open for the process; nothing to release. */
    public void close() {
    }
}
