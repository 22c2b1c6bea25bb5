/*
 * Starts an activity from the application context.
 */
package app.base.ui;

import android.content.Intent;

import app.base.AppContext;

public class IntentUtil
{

    public static void startActivityNewTask(final Intent intent)
    {
        // An application context is not an activity, so the new-task flag is required. The flag is
        // added to the caller's own intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
