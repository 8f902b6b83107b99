package com.pelrabex.app;

/**
 * Build-time configuration.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.pelrabex.app";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.1.0";
    public static final int VERSION_CODE = 2;

    /** Whether the ad banner is shown. */
    public static final boolean ADS_BANNER_ENABLED = false;

    /** In-app product id for the premium purchase that removes ads. */
    public static final String PREMIUM_PRODUCT_ID = "premium_no_ads";
}
