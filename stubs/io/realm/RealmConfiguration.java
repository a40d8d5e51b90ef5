/*
 * Stand-in for Realm (io.realm): names the file the store is kept in (in the app's files dir).
 */
package io.realm;

public class RealmConfiguration {

    public static final String DEFAULT_NAME = "default.realm";

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {

        private String name = DEFAULT_NAME;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** The stand-in has no schema versions; kept for the caller. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
