// Stand-in for the push SDK's bundled Gson TypeAdapterFactory.
package com.google.gson.jpush;

public interface am {
    <T> al<T> a(k context, com.google.gson.jpush.a.a<T> type);
}
