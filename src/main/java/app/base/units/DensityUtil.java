package app.base.units;

import app.base.AppContext;

/**
 * Utilities for dealing with different densities
 */
public class DensityUtil
{

    public static int dpToPx( int dp)
    {
        final float density = AppContext.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 1.5 gives 15.
        return (int) (dp * density + 0.5f);
    }

}
