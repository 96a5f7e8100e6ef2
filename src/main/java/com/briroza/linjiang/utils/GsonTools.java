/*
 * Parses JSON into an instance of the given class, using a new Gson on each call.
 */
package com.briroza.linjiang.utils;

import com.google.gson.Gson;

public class GsonTools {

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
