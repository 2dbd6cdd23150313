package com.lanbedex.bgsound;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
