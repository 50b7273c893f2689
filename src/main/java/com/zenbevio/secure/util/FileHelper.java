/*
 * Derives cache file names and file-content checksums, both as lowercase hex MD5 strings built
 * with Md5Signer.hex.
 */
package com.zenbevio.secure.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 缓存文件名与文件校验
 */
public class FileHelper {

    /**
     * 用 URL 的 MD5 作缓存文件名
     */
    public static String fileName(String url) {
        return url == null ? "" : new Md5Signer().sign(url);
    }

    /**
     * 文件内容的 MD5，读不到时返回 ""
     */
    public static String fileChecksum(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Reads in 8 KB blocks so large files are hashed without loading them whole.
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return Md5Signer.hex(md.digest());
        } catch (Exception e) {
            // Any failure, such as a missing file or a read error, yields an empty string.
            return "";
        }
    }
}
