package com.selnelor.eeapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
