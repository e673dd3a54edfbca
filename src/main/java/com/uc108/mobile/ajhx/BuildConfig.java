package com.uc108.mobile.ajhx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
