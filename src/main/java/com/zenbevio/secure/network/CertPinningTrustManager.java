/*
 * Checks server certificates in two stages: first the platform's standard X.509 chain check, then
 * a test that the leaf certificate's identity hash is in a fixed list. The constructor takes the
 * first trust manager from a default-algorithm factory, built on the given store or on the system
 * anchors. Client checks and accepted issuers are passed straight to that manager.
 */
package com.zenbevio.secure.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

class CertPinningTrustManager implements X509TrustManager{
	
	// hash codes of issuer name + subject name of accepted server certificates
	private static final int[] pinnedHashes = {
		1373588620,
		};
	
	private X509TrustManager delegate = null;
	
	public CertPinningTrustManager(KeyStore trustStore) throws KeyStoreException, NoSuchAlgorithmException{
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		if (trustStore == null || trustStore.size() == 0) {
			// an empty store falls back to the platform's default trust anchors
			factory.init((KeyStore) null);
		} else {
			factory.init(trustStore);
		}
		final TrustManager[] trustManagers = factory.getTrustManagers();       
        if(trustManagers.length == 0) {       
            throw new NoSuchAlgorithmException("no trust manager found");       
        }       
        // Only the first manager is used; a factory that returns none throws here instead of
        // leaving delegate null.
        this.delegate = (X509TrustManager)trustManagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		this.delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if(chain == null || chain.length <= 0){
			throw new CertificateException();
		}
		// Chain validation runs first, so an untrusted chain fails with the delegate's exception
		// before any hash is computed.
		this.delegate.checkServerTrusted(chain, authType);
		X509Certificate cert = chain[0];
		X500Principal issuer = cert.getIssuerX500Principal();
		X500Principal subject = cert.getSubjectX500Principal();
		// This is String.hashCode of the issuer DN followed directly by the subject DN, both in
		// RFC 2253 form. A match with any entry of pinnedHashes clears failed.
		int hash = (issuer.getName() + subject.getName()).hashCode();
		boolean failed = true;
		for(int pinnedHash : pinnedHashes){
			if(pinnedHash == hash){
				failed = false;
			}
		}
		if(failed){
			throw new CertificateException();
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}
}
