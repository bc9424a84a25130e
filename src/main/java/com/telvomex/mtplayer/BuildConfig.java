package com.telvomex.mtplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
