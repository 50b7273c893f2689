/*
 * Runs one BitmapRequest on a worker thread: it decodes the cached file if present, and otherwise
 * downloads it into the loader's cache directory first. For cacheable requests the downloaded file
 * is deleted when its checksum differs from the request's, so the following decode returns null.
 * Every path, including exceptions, ends by posting message 2, so the listener always hears back.
 */
package com.zenbevio.secure.util;

import android.graphics.Bitmap;

import java.io.File;

class LoadTask implements Runnable {

    private final BitmapRequest request;
    final BitmapLoader loader;

    LoadTask(BitmapLoader loader, BitmapRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = null;
            if (loader.isCached(request)) {
                bitmap = loader.decodeBitmap(request);
            } else {
                String url = request.getUrl();
                String fileName = request.getFileName();
                FileDownloader fd = new FileDownloader(loader.context);
                File file = new File(loader.cacheDir, fileName);
                if (fd.download(url, file)) {
                    String checksum = request.getChecksum();
                    File fl = new File(loader.cacheDir, fileName);
                    if (fl.exists()) {
                        if (request.isCacheable()) {
                            if (!checksum.equals(FileHelper.fileChecksum(fl.getAbsolutePath()))) {
                                fl.delete();
                            }

                        }
                    }
                    bitmap = loader.decodeBitmap(request);
                }
            }
            request.bitmap = bitmap;
        } catch (Exception e) {}
        loader.sendMessage(2, request);
    }
}
