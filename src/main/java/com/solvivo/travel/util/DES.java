/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, using a key built from the KEY
 * constant, and returns the ciphertext as single-line Base64.
 */
package com.solvivo.travel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（设备校验码用），结果Base64编码
 */
public class DES {

	private static final String KEY = "dev-code";

	public static String encodeDES(String input) throws Exception {
		// DESKeySpec uses the first 8 bytes of the array and throws if there are fewer.
		DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(keySpec));
		byte[] bytes = cipher.doFinal(input.getBytes("UTF-8"));
		// NO_WRAP keeps the result on one line with no trailing newline.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
