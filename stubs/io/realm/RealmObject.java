/*
 * Stand-in for Realm (io.realm): base class of stored classes. An object returned by
 * Realm.copyToRealm or a query is the stored (managed) one; deleteFromRealm removes it from the store.
 */
package io.realm;

public abstract class RealmObject {

    /** The store this object is kept in; null for an unmanaged object. Not serialised. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realmStore.remove(this);
        realmStore = null;
    }
}
