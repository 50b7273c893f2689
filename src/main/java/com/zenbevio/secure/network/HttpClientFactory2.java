/*
 * Lazily builds one Apache HttpClient for the whole process, with its https scheme served by
 * TlsSocketFactory, and returns that same instance to every caller. getClient is synchronized on
 * the class, so two first calls at once cannot create two clients.
 */
package com.zenbevio.secure.network;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <p>
 * HttpClientFactory2 provide a shared <code>HttpClient</code>.
 * </p>
 * <p>
 * Httpclient单例类
 * </p>
 */
public class HttpClientFactory2 {

	/**
	 * Created on the first getClient call and reused after that; nothing here resets it.
	 */
	private static HttpClient client;

	/**
	 * Create a shared instance of <code>HttpClient</code>.
	 * 
	 * @return an instance of <code>HttpClient</code>
	 */
	public synchronized static HttpClient getClient() {

		// 实例化一个TlsSocketFactory
		TlsSocketFactory factory = null;
		// A socket factory is built on every call, but only the one from the first call is
		// registered, because later calls skip the block below.
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading from a null stream gives an empty store, so CertPinningTrustManager's size
			// check falls back to the system trust anchors.
			trustStore.load(null, null);
			factory = new TlsSocketFactory(trustStore);
			// 强制服务端与客户端的HostName相同
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		} catch (KeyManagementException e1) {
		} catch (NoSuchAlgorithmException e) {
		} catch (UnrecoverableKeyException e) {
		} catch (IOException e) {
		} catch (CertificateException e) {
		} catch (KeyStoreException e) {
		}

		if (null == client) {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// All three limits are 40000 ms: waiting for a pooled connection, opening a
			// connection, and waiting for socket data.
			ConnManagerParams.setTimeout(params, 40000);
			HttpConnectionParams.setConnectionTimeout(params, 40000);
			HttpConnectionParams.setSoTimeout(params, 40000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", factory, 443));
			// The thread-safe manager lets the one shared client serve requests from several
			// AsyncTasks at once.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		}
		return client;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning always throws, so the shared client cannot be copied through this class.
		throw new CloneNotSupportedException();
	}
}
