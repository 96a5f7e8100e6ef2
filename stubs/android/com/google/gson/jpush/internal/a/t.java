// Stand-in for the push SDK's bundled Gson BoundField: one named field of a type.
package com.google.gson.jpush.internal.a;

abstract class t {
    final String g;

    t(String name) {
        this.g = name;
    }
}
