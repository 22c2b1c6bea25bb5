package app.view.compat;

import android.view.View;

import app.view.compat.anim.ViewPropertyAnimation;

/**
 * Sets View properties introduced in API level 11. On older platforms the
 * values are emulated through ViewPropertyAnimation; otherwise they are set
 * on the View directly through the HoneycombViewSetters inner class.
 */
public final class ViewPropertyCompat
{
    public static void setAlpha(final View view, final float a)
    {
        // useLegacy is computed once when ViewPropertyAnimation loads, so every call in the
        // process takes the same branch.
        if (ViewPropertyAnimation.useLegacy)
        {
            // On the emulated path the value lives in a per-view ViewPropertyAnimation, not on the
            // View, so the View's own getters do not reflect it.
            ViewPropertyAnimation.getOrCreate(view).setAlpha(a);
        }
        else
        {
            ViewPropertyCompat.HoneycombViewSetters.applyAlpha(view, a);
        }
    }

    public static void setTranslationY(final View view, final float ty)
    {
        if (ViewPropertyAnimation.useLegacy)
        {
            ViewPropertyAnimation.getOrCreate(view).setTranslationY(ty);
        }
        else
        {
            ViewPropertyCompat.HoneycombViewSetters.applyTranslationY(view, ty);
        }
    }

    /**
     * These call View methods that exist only from API level 11, and they are reached only when
     * useLegacy is false.
     */
    private static final class HoneycombViewSetters
    {
        static void applyAlpha(final View view, final float a)
        {
            view.setAlpha(a);
        }

        static void applyTranslationY(final View view, final float ty)
        {
            view.setTranslationY(ty);
        }
    }
}
