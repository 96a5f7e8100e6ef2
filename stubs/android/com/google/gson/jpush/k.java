// Stand-in for the push SDK's bundled Gson: asks its factories in turn for a type's adapter.
package com.google.gson.jpush;

import java.util.List;

public class k {
    private final List<am> factories;

    public k(List<am> factories) {
        this.factories = factories;
    }

    public <T> al<T> a(com.google.gson.jpush.a.a<T> type) {
        for (am factory : factories) {
            al<T> adapter = factory.a(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no adapter for " + type.b());
    }
}
