/*
 * Returns the default display from the window manager obtained through ServiceUtil.
 */
package app.base.system;

import android.view.Display;

public class DisplayUtil {

    public static Display getDefaultDisplay()
    {
        return ServiceUtil.getWindowManager().getDefaultDisplay();
    }
}
