/*
 * Hashes text as UTF-8 with MD5 and renders digests as lowercase hex; any failure, including null
 * text, surfaces as IllegalStateException.
 */
package com.zenbevio.secure.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制）
 */
public class Md5Signer {

    public String sign(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking removes sign extension: byte 0xA5 is -91, shifting gives -6, and & 0xf gives
            // 10, which is written as 'a'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
