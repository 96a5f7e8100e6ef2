// Stand-in for the push SDK's bundled Gson Primitives; hands on to com.google.gson.internal.Primitives.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class af {
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
