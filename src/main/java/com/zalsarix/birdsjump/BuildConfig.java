package com.zalsarix.birdsjump;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
