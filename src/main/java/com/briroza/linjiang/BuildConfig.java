package com.briroza.linjiang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
