package com.calrefen.pinhuo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
