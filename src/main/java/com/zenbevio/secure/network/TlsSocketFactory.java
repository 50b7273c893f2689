/*
 * Apache SSL socket factory whose sockets come from its own TLS context, so server certificates
 * pass through CertPinningTrustManager.
 */
package com.zenbevio.secure.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * ssl证书
 */
public class TlsSocketFactory extends SSLSocketFactory {
		
	/**
	 * Field initializers run after super(truststore) returns and before the constructor body, so
	 * sslContext already exists when init is called.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException{
		super(truststore);
		TrustManager tm = new CertPinningTrustManager(truststore);
		// Only the pinning trust manager is installed; the null key managers and random source are
		// left to the provider defaults.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}
	
	
	@Override
	public Socket createSocket() throws IOException {
		return (SSLSocket) this.sslContext.getSocketFactory().createSocket();
	}
	

	
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
