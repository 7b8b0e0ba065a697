package com.bea.jcom;

//-------------------------------------------------------------------------
// BuildConfig
//
// This class defines build-time configuration parameters.
//
// DO NOT ADD ANY NON-FINAL CONFIGURATION PARAMETERS TO THIS CLASS!
//
//-------------------------------------------------------------------------
class BuildConfig {

    // Build timestamp
    final static long buildTimestamp;       // Milliseconds since the epoch

    // Version info
    final static String version;
    final static String banner;

    static {
        buildTimestamp = 891612800000l;
        version = JcomMessages.CONFIG_VERSION + "";
        banner = JcomMessages.translate(JcomMessages.CONFIG_BANNER, version);
    }

    // Disabled features
    final static boolean featureFlag1 = false;
    final static boolean featureFlag2 = false;
    final static boolean featureFlag3 = false;
    final static boolean featureFlag4 = false;
    final static boolean featureFlag5 = false;

    // Enabled Features
    final static boolean     featureFlag6 = true;
    final static boolean     featureFlag7 = true;
    final static boolean     featureFlag8 = true;
}
