/*
 * serverUrl is computed once at class load: it is the travel.server system property plus
 * "/secure/" when that property is set, and AppConfig.DECODED_STRING otherwise.
 */
package com.zenbevio.secure.config;

/**
 * 服务端地址：系统属性 travel.server 指向本机的服务时用它，否则用 AppConfig 里的地址
 */
public class ServerConfig {

    public static String serverUrl = System.getProperty("travel.server") == null
            ? AppConfig.DECODED_STRING : System.getProperty("travel.server") + "/secure/";
}
