package com.evlerio.hdreader;

public final class BuildConfig {
    public BuildConfig() {
    }
}
