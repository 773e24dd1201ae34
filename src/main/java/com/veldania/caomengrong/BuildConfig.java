package com.veldania.caomengrong;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
