/*
 * Stand-in for Realm Java's io.realm.RealmList: a list field of a stored or parsed object.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
