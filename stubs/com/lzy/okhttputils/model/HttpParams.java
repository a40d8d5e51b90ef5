/*
 * Stand-in for the okhttputils library (com.lzy.okhttputils): the text and file parameters of a
 * request, in the order they were added.
 */
package com.lzy.okhttputils.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {

    public LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    public LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    /** Replaces the key's values with this one. */
    public void put(String key, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        urlParamsMap.put(key, values);
    }

    /** Replaces the key's files with this one. */
    public void put(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        fileParamsMap.put(key, files);
    }

    /** Adds the values to the key (the key is sent once per value). */
    public void putUrlParams(String key, List<String> values) {
        if (values == null) {
            return;
        }
        List<String> list = urlParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            urlParamsMap.put(key, list);
        }
        list.addAll(values);
    }

    /** Adds the files to the key (the key is sent once per file). */
    public void putFileParams(String key, List<File> files) {
        if (files == null) {
            return;
        }
        List<File> list = fileParamsMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParamsMap.put(key, list);
        }
        list.addAll(files);
    }
}
