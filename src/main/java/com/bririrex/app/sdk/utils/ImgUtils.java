package com.bririrex.app.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Image helpers: thumbnails of picture files. */
public class ImgUtils {
    private static final String TAG = "ImgUtils";

    /**
     * Decodes the picture at path subsampled (inSampleSize) to about w x h, then scales it to fit
     * inside w x h, keeping its aspect (the whole picture shows). Without a size (w or h not
     * above 0, e.g. a MATCH_PARENT layout size) the picture is decoded whole. Null when the file is missing or cannot be
     * decoded; an OutOfMemoryError is left to the caller.
     */
    public static Bitmap getImageThumbnail(String path, int w, int h) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            boolean scale = w > 0 && h > 0;
            // The step keeps the fitted size reachable without enlarging (the decoder may round
            // it down to a power of two).
            options.inSampleSize = scale
                    ? Math.max(1, Math.max(options.outWidth / w, options.outHeight / h)) : 1;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null || !scale) {
                return bitmap;
            }
            float ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        } catch (Exception e) {
            VLog.e(TAG, "getImageThumbnail " + path + " " + e);
            return null;
        }
    }
}
