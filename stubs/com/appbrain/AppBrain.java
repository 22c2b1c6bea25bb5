package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK's entry point, whose ad service can't be had here: there is
 * nothing to set up.
 */
public class AppBrain {
    public static void init(Context context) {
    }
}
