// Stand-in for the push SDK's bundled Gson TypeAdapter.
package com.google.gson.jpush;

public abstract class al<T> {
}
