package net.selvovex.declaratiepropriaraspundere;

public final class BuildConfig {
    public static final String APPLICATION_ID = "net.selvovex.declaratiepropriaraspundere";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "4.5";
}
