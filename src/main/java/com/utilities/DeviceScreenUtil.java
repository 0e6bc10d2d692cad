package com.utilities;

import android.content.Context;

/**
 * The screen's size, read once when the application starts.
 */
public class DeviceScreenUtil {

    private static DeviceScreenUtil instance;
    private final int width;

    private DeviceScreenUtil(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void init(Context context) {
        instance = new DeviceScreenUtil(context);
    }

    public static DeviceScreenUtil getInstance() {
        return instance;
    }

    /** The screen width in pixels. */
    public int getWidth() {
        return width;
    }
}
