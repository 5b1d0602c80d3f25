package com.cb.mylivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
