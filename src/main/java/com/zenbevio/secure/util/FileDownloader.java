/*
 * Fetches a URL over HTTP into a file and reports success as a boolean, so every failure path
 * returns false instead of throwing. The Context is kept only for the network availability check
 * made before connecting.
 */
package com.zenbevio.secure.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个 URL 下载到文件
 */
public class FileDownloader {

    private final Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    public boolean download(String url, File dest) {
        if (url == null || url.length() == 0 || !CommonUtils.isNetworkAvailable(context)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(40000);
            conn.setReadTimeout(40000);
            // Only an HTTP 200 response is written; any other code returns false without touching
            // dest.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Creates missing parent directories so FileOutputStream can open dest.
            dest.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            // Removes any partly written file, so a failed download leaves nothing at dest.
            dest.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
