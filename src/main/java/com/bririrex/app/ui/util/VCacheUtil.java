package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/** The app's shared bitmap cache, emptied when memory runs short. */
public class VCacheUtil {
    public static CacheBitmap cacheBitmap = new CacheBitmap();
}
