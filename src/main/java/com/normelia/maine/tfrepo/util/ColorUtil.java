/*
 * Static helpers: turning colours into the text form JsonHelper reads, forcing alpha, rounded
 * scaling, and resolving a Uri to a file path through the content resolver.
 */
package com.normelia.maine.tfrepo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Colour helpers, and the file path of a content Uri.
 */
public class ColorUtil {

    /**
     * "#AARRGGBB", the form JsonHelper.getColor and parseColor read back.
     */
    public static String toArgbString(int color) {
        // %08X pads to eight upper-case hex digits and prints negative ints unsigned, so opaque
        // red 0xFFFF0000 gives "#FFFF0000".
        return String.format("#%08X", color);
    }

    /**
     * The colour made opaque.
     */
    public static int stripAlpha(int color) {
        // Sets the top byte to FF: 0x80123456 becomes 0xFF123456.
        return color | 0xFF000000;
    }

    public static int scaleRound(int value, float scale) {
        // Math.round rounds halves up, so 3 * 0.5 = 1.5 gives 2.
        return Math.round(value * scale);
    }

    /**
     * The file behind a file or media content Uri; null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is treated like a file Uri, and its path is returned without any
        // query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
