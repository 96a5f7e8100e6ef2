// Stand-in for the push SDK's bundled Gson reflective adapter: a type's constructor and its bound fields.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.internal.ae;

import java.util.Map;

final class s<T> extends al<T> {
    final ae<T> constructor;
    final Map<String, t> boundFields;

    s(ae<T> constructor, Map<String, t> boundFields) {
        this.constructor = constructor;
        this.boundFields = boundFields;
    }
}
