/*
 * Checks whether the device's SDK level is at least the given API level, inclusive.
 */
package app.base.version;

import android.os.Build;

public class BuildUtil {
    public static boolean isApiAtLeast(final int apiVersion)
    {
        return Build.VERSION.SDK_INT >= apiVersion;
    }
}
