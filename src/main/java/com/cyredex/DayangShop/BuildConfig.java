package com.cyredex.DayangShop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
