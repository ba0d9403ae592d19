package com.lorleza.ccmx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
