package com.valdano.intent.sdk.api;

/** The SDK's build constants (what an Android build would generate): this is a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
