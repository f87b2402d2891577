package com.belritra.base.display;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayUtils {
	public static int dpToPx(Context context, int dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: 3 dp at
        // density 1.5 gives 5 px.
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
	}

    /**
     * Get how the screen is rotated on the current device, in degrees, taking the
     * device's natural orientation into account.
     * @param context the Context object.
     * @return 0, 90, 180 or 270; 90 if the context is null.
     */
    public static int getScreenRotation(Context context) {
        // This default is also the result for a null context and for ROTATION_270 on a
        // landscape-natural device.
        int rotation = 90;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();

            // Landscape-natural devices report rotations offset by a quarter turn from
            // portrait-natural ones.
            final boolean LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE == getOrientation(context);
            switch (d.getRotation()) {
                case Surface.ROTATION_0:
                    // A portrait-natural device in its default rotation reports 90.
                    rotation = LANDSCAPE ? 0 : 90;
                    break;
                case Surface.ROTATION_90:
                    rotation = LANDSCAPE ? 270 : 0;
                    break;
                case Surface.ROTATION_180:
                    rotation = LANDSCAPE ? 180 : 270;
                    break;
                case Surface.ROTATION_270:
                    if (!LANDSCAPE) {
                        rotation = 180;
                    }
                    break;
                default:
                    break;
            }
        }
        return rotation;
    }

    /**
     * Returns the Configuration.ORIENTATION_{PORTRAIT|LANDSCAPE} constant
     * describing the device's natural orientation, inferred from the current
     * screen rotation and the configuration orientation.
     * @param context A Context object.
     * @return Configuration.ORIENTATION_{LANDSCAPE or PORTRAIT}
     */
    public static int getOrientation(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rot = wm.getDefaultDisplay().getRotation();

        if (rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        } else if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
            // Rotated by a quarter turn: the natural orientation is the opposite one.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }

        // Reached only if getRotation returns a value outside the four Surface constants.
        return Configuration.ORIENTATION_PORTRAIT;
    }


	public static Point getDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

        // Returns the default display's size in pixels as the window manager reports it.
        return new Point(display.getWidth(), display.getHeight());
    }
}
