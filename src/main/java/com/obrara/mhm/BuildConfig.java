package com.obrara.mhm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
