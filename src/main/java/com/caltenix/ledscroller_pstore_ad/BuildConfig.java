package com.caltenix.ledscroller_pstore_ad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
