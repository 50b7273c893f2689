/*
 * Holds one constant string, Base64-decoded from a literal when the class loads.
 */
package com.zenbevio.secure.config;

import com.zenbevio.secure.util.Base64Codec;

public class AppConfig {

    public static final String DECODED_STRING = new String(Base64Codec.decode("aHR0cHM6Ly95aW50b25nLmNvbS5jbi9zZWN1cmVfc2VydmVyLw=="));
}
