/*
 * Looks up Android system services through the application context held by AppContext and casts
 * them to the expected manager types. AppContext.initialize must have run first, or getContext
 * throws.
 */
package app.base.system;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.WindowManager;

import app.base.AppContext;

public class ServiceUtil
{
    public static ClipboardManager getClipboardManager()
    {
        return (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static WindowManager getWindowManager()
    {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    public static Object getSystemService(final String name)
    {
        return AppContext.getContext().getSystemService(name);
    }
}
