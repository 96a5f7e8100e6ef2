// Stand-in for the push SDK's bundled Gson ConstructorConstructor: builds through the type's no-argument constructor.
package com.google.gson.jpush.internal;

import java.lang.reflect.Constructor;

public class f {
    /**
     * Unlike Gson, this tries only a no-argument constructor, with no collection or Unsafe
     * fallbacks.
     */
    public <T> ae<T> a(com.google.gson.jpush.a.a<T> type) {
        final Class<? super T> raw = type.a();
        return new ae<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T a() {
                try {
                    Constructor<? super T> constructor = raw.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("cannot construct " + raw, e);
                }
            }
        };
    }
}
