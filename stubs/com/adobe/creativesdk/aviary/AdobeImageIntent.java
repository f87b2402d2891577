package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * STAND-IN for the Adobe Creative SDK's image editor (not served by a registry): the builder of
 * the intent that opens the editor on an image. On a device the editor's activity returns the
 * edited image; here its result is what is handed back to the activity that started it.
 */
public class AdobeImageIntent {

    public static final String ACTION_EDIT = "com.adobe.creativesdk.aviary.EDIT";

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(ACTION_EDIT).setPackage(context.getPackageName());
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra("output-format", format.name());
            return this;
        }

        public Builder withNoExitConfirmation(boolean noConfirmation) {
            intent.putExtra("no-exit-confirmation", noConfirmation);
            return this;
        }

        public Builder saveWithNoChanges(boolean save) {
            intent.putExtra("save-with-no-changes", save);
            return this;
        }

        public Builder withPreviewSize(int size) {
            intent.putExtra("preview-size", size);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
