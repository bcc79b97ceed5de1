package com.TorsaTro.PanzerWarDEM;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.TorsaTro.PanzerWarDEM";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 363;
    public static final String VERSION_NAME = "2026.9.06.1-gp";
}
