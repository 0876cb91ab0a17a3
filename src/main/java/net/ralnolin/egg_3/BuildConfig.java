package net.ralnolin.egg_3;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
