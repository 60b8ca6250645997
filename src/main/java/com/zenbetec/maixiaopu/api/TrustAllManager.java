/*
 * Trust manager that hands every certificate check to the platform's default X509TrustManager,
 * which is looked up once and cached in a static field. installTrustAllSsl builds a TLS SSLContext
 * around one shared instance. It then installs that context's socket factory as the process-wide
 * default for HttpsURLConnection, so later HTTPS connections validate through this delegate.
 */
package com.zenbetec.maixiaopu.api;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager{

	private static TrustManager[] trustManagers;
	private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[] {};
	private static X509TrustManager platformTrustManager;

	/**
	 * Synchronized so the lookup runs once across threads. Initialising with a null KeyStore makes
	 * the factory use the system's default trust store. Lookup failures are rethrown as
	 * CertificateException. If no X509 manager is found, the field stays null and the next call
	 * tries again.
	 */
	private static synchronized X509TrustManager platformTrustManager() throws CertificateException {
		if (platformTrustManager == null) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			if (platformTrustManager == null) {
				throw new CertificateException("No X509TrustManager available");
			}
		}
		return platformTrustManager;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted(chain, authType);
	}

	/**
	 * Turns the check into a boolean, and a null or empty chain is untrusted. The auth type comes
	 * from the leaf certificate's key algorithm, such as RSA.
	 */
	public boolean isClientTrusted(X509Certificate[] chain) {
		if (chain == null || chain.length == 0) {
			return false;
		}
		try {
			checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	public boolean isServerTrusted(X509Certificate[] chain)
	{
		if (chain == null || chain.length == 0) {
			return false;
		}
		try {
			checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
			return true;
		} catch (CertificateException e) {
			return false;
		}
	}

	/**
	 * When the platform manager cannot be obtained, this falls back to an empty array rather than
	 * null.
	 */
	public X509Certificate[] getAcceptedIssuers()
	{
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return EMPTY_CERTIFICATES;
		}
	}

	public static void installTrustAllSsl()
	{
		// The trust manager array is created once and reused. Each call still builds a fresh
		// SSLContext around it.
		if (trustManagers == null)
		{
			trustManagers = new TrustManager[] { new TrustAllManager() };
		}

		SSLContext context = null;
		try
		{
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyManagementException e)
		{
			e.printStackTrace();
		}

		SSLSocketFactory sf = context.getSocketFactory();

		// This changes the default for every HttpsURLConnection created in the process from this
		// point on.
		HttpsURLConnection.setDefaultSSLSocketFactory(sf);
	}

}
