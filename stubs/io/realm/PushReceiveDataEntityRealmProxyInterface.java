/*
 * Stand-in for Realm (io.realm): the accessor interface Realm's annotation processor would generate
 * for entity.PushReceiveDataEntity. The stand-in store reads the public fields directly.
 */
package io.realm;

public interface PushReceiveDataEntityRealmProxyInterface {

    String realmGet$msg();

    void realmSet$msg(String msg);

    int realmGet$type();

    void realmSet$type(int type);

    String realmGet$plateber();

    void realmSet$plateber(String plateber);

    int realmGet$order_id();

    void realmSet$order_id(int order_id);

    int realmGet$park_id();

    void realmSet$park_id(int park_id);
}
