/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences", behind a
 * lazily created singleton. Reads return the given default when a key is missing. Each write opens
 * its own editor and uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{
    /**
     * Static, so it is set by the first constructor call and shared by every method.
     */
    private static SharedPreferences preferences;
    private static PreferenceHelper  instance;

    private PreferenceHelper(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static PreferenceHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new PreferenceHelper(context);
        return instance;
    }


    public int getInt(final String key, final int defaultVal)
    {
        return preferences.getInt(key, defaultVal);
    }

    public String getString(final String key, final String defaultVal)
    {
        return preferences.getString(key, defaultVal);
    }

    public boolean contains(final String key)
    {
        return preferences.contains(key);
    }

    public boolean getBoolean(final String key, final boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(final String key, final int value)
    {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(final String key, final String value)
    {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(final String key, final boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }
}
