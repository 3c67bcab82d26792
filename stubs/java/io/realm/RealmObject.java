/*
 * Stand-in for Realm Java's io.realm.RealmObject: the base of stored classes. An object returned
 * by a query belongs to its store and can delete itself from it.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("This object is not stored in a Realm");
        store.remove(this);
        store = null;
    }
}
