package com.renletec.pos.entity;

import io.realm.PushReceiveDataEntityRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * Realm-stored push message. Accessors go through realmGet$ and realmSet$ rather than the fields,
 * so a Realm proxy that overrides them reads and writes the database.
 */
public class PushReceiveDataEntity extends RealmObject implements PushReceiveDataEntityRealmProxyInterface {
    /**
     * TYPE_IN and TYPE_OUT are the accepted values for type.
     */
    @Ignore
    public final static int TYPE_IN = 1;
    @Ignore
    public final static int TYPE_OUT = 2;


    /**
     * A new persisted field needs a matching realmGet$/realmSet$ pair. Because of the Realm
     * configuration, a schema change wipes existing rows.
     */
    public String msg;
    public int type;
    public String plateber;
    public int order_id;
    public int park_id;

    public int getPark_id() {
        return realmGet$park_id();
    }

    public void setPark_id(int park_id) {
        realmSet$park_id(park_id);
    }

    public String getMsg() {
        return realmGet$msg();
    }

    public void setMsg(String msg) {
        realmSet$msg(msg);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getPlateber() {
        return realmGet$plateber();
    }

    public void setPlateber(String plateber) {
        realmSet$plateber(plateber);
    }

    public int getOrder_id() {
        return realmGet$order_id();
    }

    public void setOrder_id(int order_id) {
        realmSet$order_id(order_id);
    }

    /**
     * order_id is left out of this output.
     */
    @Override
    public String toString() {
        return "PushReceiveDataEntity{" +
                "park_id=" + realmGet$park_id() +
                ", msg='" + realmGet$msg() + '\'' +
                ", type=" + realmGet$type() +
                ", plateber='" + realmGet$plateber() + '\'' + '}';
    }

    @Override
    public String realmGet$msg() {
        return msg;
    }

    @Override
    public int realmGet$order_id() {
        return order_id;
    }

    @Override
    public int realmGet$park_id() {
        return park_id;
    }

    @Override
    public String realmGet$plateber() {
        return plateber;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$msg(String msg) {
        this.msg = msg;
    }

    @Override
    public void realmSet$order_id(int order_id) {
        this.order_id = order_id;
    }

    @Override
    public void realmSet$park_id(int park_id) {
        this.park_id = park_id;
    }

    @Override
    public void realmSet$plateber(String plateber) {
        this.plateber = plateber;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
