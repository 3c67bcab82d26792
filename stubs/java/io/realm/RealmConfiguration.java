/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration: names the in-memory store of io.realm.Realm.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder() {
        }

        /** The older form, which took the context that held the file. */
        public Builder(Context context) {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Kept for the callers; the in-memory store has no schema to migrate. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
