/*
 * Thin lookups on the application's Resources through AppContext. One resolves a resource name to
 * an id, where 0 means not found. The other returns dimension values as whole pixels.
 */
package app.base.ui;

import app.base.AppContext;

public class ResourceUtil {

    public static int getResourceId(final String resourceName, final String resourceType, final String packageName)
    {
        return AppContext.getResources().getIdentifier(resourceName, resourceType, packageName);
    }

    public static int getDimensionPixelSize(final int dimensionId)
    {
        return AppContext.getResources().getDimensionPixelSize(dimensionId);
    }
}
