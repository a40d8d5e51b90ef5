/*
 * Builds a new, default-configured Gson on every call; nothing is cached or customised.
 */
package com.renletec.pos.task;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson创建，存储一些公用的Gson基础参数，如编译方法....
 */

public class GsonCreater {


    public static Gson create() {
        GsonBuilder builder = new GsonBuilder();
        return builder.create();
    }
}
