/*
 * Callbacks that BitmapLoader runs on the main thread when a request finishes.
 */
package com.zenbevio.secure.util;

public interface BitmapListener {

    void onLoaded(BitmapRequest request);

    void onFailed(BitmapRequest request);
    
}
