/*
 * Holds one process-wide Context so static helpers can reach resources and services without being
 * passed one. initialize must run before any other call, or getContext throws
 * NullPointerException.
 */
package app.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AppContext
{

    private static Context appContext;

    private AppContext()
    {
    }

    public static Context getContext()
    {
        synchronized (AppContext.class)
        {
            if (appContext == null)
            {
                throw new NullPointerException("Call AppContext.initialize(context) within your Application onCreate() method.");
            }

            // Returns the application context of whatever was stored, so an Activity passed to
            // initialize is not handed back.
            return appContext.getApplicationContext();
        }
    }

    public static void initialize(Context context)
    {
        appContext = context;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        return getResources().getDisplayMetrics();
    }

    public static Resources getResources()
    {
        return AppContext.getContext().getResources();
    }
}
