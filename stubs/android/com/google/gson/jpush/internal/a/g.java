// Stand-in for the push SDK's bundled Gson JsonAdapter factory: the adapter (or factory) class that annotation b names.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;
import com.google.gson.jpush.annotations.b;
import com.google.gson.jpush.internal.f;

final class g {
    static al<?> a(f constructor, k context, com.google.gson.jpush.a.a<?> type, b annotation) {
        Object made;
        try {
            made = constructor.a(com.google.gson.jpush.a.a.a(Class.forName(annotation.a()))).a();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no adapter class " + annotation.a(), e);
        }
        if (made instanceof al) {
            return (al<?>) made;
        }
        if (made instanceof am) {
            return ((am) made).a(context, type);
        }
        throw new IllegalArgumentException(annotation.a() + " is neither adapter nor factory");
    }
}
