// Stand-in for the push SDK's bundled Gson FieldNamingStrategy.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
    String a(Field field);
}
