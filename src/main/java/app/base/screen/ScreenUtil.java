/*
 * Reads the screen size in pixels from the default display, choosing the display API by SDK level.
 * It also reads the status bar height from the platform dimension resource.
 */
package app.base.screen;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import app.base.system.DisplayUtil;
import app.base.ui.ResourceUtil;
import app.base.version.BuildUtil;

/**
 * Screen Util
 */
public class ScreenUtil
{

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(){
        final Display display = DisplayUtil.getDefaultDisplay();

        // Display.getSize needs API 13, so older devices fall back to the deprecated getHeight.
        // getScreenWidth splits the same way.
        if(BuildUtil.isApiAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2))
        {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        else
        {
            return display.getHeight();
        }
    }
    public static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such resource, and the method then
        // returns 0 instead of failing.
        int resourceId = ResourceUtil.getResourceId("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = ResourceUtil.getDimensionPixelSize(resourceId);

        return result;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(){
        final Display display = DisplayUtil.getDefaultDisplay();

        if(BuildUtil.isApiAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2))
        {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        else
        {
            return display.getWidth();
        }
    }
}
