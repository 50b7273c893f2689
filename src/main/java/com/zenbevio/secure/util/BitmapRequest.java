/*
 * Describes one image to load: subclasses supply the URL and checksum, and the cache file name is
 * derived from the URL once and then reused.
 */
package com.zenbevio.secure.util;

import android.graphics.Bitmap;

public abstract class BitmapRequest {

    private String cachedName;
    public Bitmap bitmap;

    public boolean isCacheable() {
        return false;
    }

    public abstract String getUrl();
    public abstract String getChecksum();

    public String getFileName() {
        if (cachedName == null || cachedName.equals("")) {
            cachedName = FileHelper.fileName(getUrl());
        }
        return cachedName;
    }
}
