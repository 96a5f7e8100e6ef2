// Stand-in for the push SDK's bundled Gson reflective bound field: keeps the field and the adapter q finds for it.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;

import java.lang.reflect.Field;

final class r extends t {
    final boolean serialized;
    final boolean deserialized;
    final Field field;
    final boolean primitive;
    final al<?> adapter;

    r(q factory, String name, boolean serialize, boolean deserialize, k context, Field field,
            com.google.gson.jpush.a.a<?> type, boolean primitive) {
        super(name);
        this.serialized = serialize;
        this.deserialized = deserialize;
        this.field = field;
        this.primitive = primitive;
        this.adapter = q.getFieldAdapter(factory, context, field, type);
    }
}
