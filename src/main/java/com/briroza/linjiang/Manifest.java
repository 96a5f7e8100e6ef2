/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.briroza.linjiang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.briroza.linjiang.permission.JPUSH_MESSAGE";
    }
}
