/*
 * Push message stored by Realm, holding its text, a type, a plate and the order and park ids, with
 * a getter and setter for each stored field.
 */
package com.renletec.pos.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * Realm-stored push message.
 */
public class PushReceiveDataEntity extends RealmObject {
    @Ignore
    public final static int TYPE_IN = 1;
    @Ignore
    public final static int TYPE_OUT = 2;


    /**
     * Because of the Realm configuration, a schema change wipes existing rows.
     */
    public String msg;
    public int type;
    public String plateber;
    public int order_id;
    public int park_id;

    public int getPark_id() {
        return park_id;
    }

    public void setPark_id(int park_id) {
        this.park_id = park_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlateber() {
        return plateber;
    }

    public void setPlateber(String plateber) {
        this.plateber = plateber;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Builds a debug string from park_id, msg, type and plateber, leaving order_id out.
     */
    @Override
    public String toString() {
        return "PushReceiveDataEntity{" +
                "park_id=" + park_id +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", plateber='" + plateber + '\'' + '}';
    }
}
