/*
 * Sets a view's background drawable through the call that matches the device SDK level.
 */
package app.base.screen;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import app.base.version.BuildUtil;

/**
 * View Util
 */
public class ViewUtil
{
    @SuppressWarnings("deprecation")
    public static void setBackground(final View view, final Drawable drawable)
    {

        // A null view is ignored.
        if(view == null)
        {
            return;
        }

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(BuildUtil.isApiAtLeast(Build.VERSION_CODES.JELLY_BEAN))
        {
            view.setBackground(drawable);
        }
        else
        {
            view.setBackgroundDrawable(drawable);
        }
    }
}
