package com.belritra.base.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ResourceLookup {
    /**
     * getIdentifier returns 0 when nothing matches, so this returns 0 if neither name exists.
     */
    public static int getResourceId(Context context, String variableName, String resourceType) {
        String suffix = getDensitySuffix(context);
        String newVariableName = variableName + suffix;

        // First search including the density suffix:
        int resourceId = context.getResources().getIdentifier(newVariableName,
                resourceType, context.getPackageName());
        if (resourceId > 0) {
            return resourceId;
        }

        // If the resource was not found use the given default name:
        resourceId = context.getResources().getIdentifier(variableName, resourceType,
                context.getPackageName());
        return resourceId;
    }

    /**
     * Returns the suffix to which the resource names should be specialized, based on the
     * screen density of the given activity.
     * @param context the context; only an Activity yields a suffix.
     * @return the density suffix, or an empty string if none applies.
     */
    private static String getDensitySuffix(Context context) {
        // Only an Activity is measured. Any other context gets no suffix, so both lookups use the
        // same name.
        String densitySuffix = "";
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Densities not listed here get no suffix, so the lookup falls back to the plain name.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                densitySuffix = "_ldpi";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == 160) {
                densitySuffix = "_mdpi";
            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == 213) {
                densitySuffix = "_hdpi";
            }
        }
        return densitySuffix;
    }
}
