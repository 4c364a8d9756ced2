package com.privilin.posonline4s.baidu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
