package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.provider.VecsException;
import com.vmware.provider.VecsLoadStoreParameter;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.util.codec.Base64;


import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for reading keys and certificates from the VECS keystore and for acquiring a SAML token
 * with a solution user's certificate.
 */
public class AuthUtil {

	private static final Logger logger = LoggerFactory.getLogger(AuthUtil.class);
	
	/**
	 * Token lifetime in seconds: 5 * 60 = 300. A caller that holds the token longer than that has
	 * to acquire a new one.
	 */
	private static final int TOKEN_LIFETIME = 5*60; // 5 minutes
	public static final String VECS_TRUSTED_STORE_NAME = "TRUSTED_ROOTS";
	public static final String MACHINE_SOLUTION_USER_NAME = "machine";
	
	public static final String VECS_STORE = "VKS";
	
	public static final String SERVICE_TYPE_SSO = "cs.identity";
	public static final String PRODUCT_CIS = "com.vmware.cis";
	public static final String ENDPOINT_TYPE_SSO_ADMIN = "com.vmware.cis.cs.identity.admin";
	public static final String ENDPOINT_TYPE_SSO_STS = "com.vmware.cis.cs.identity.sso";
	public static final String ENDPOINT_PROTOCOL_WSTRUST = "wsTrust";
	public static final String ENDPOINT_PROTOCOL_VMOMI = "vmomi";
	
	
        /**
         * Retrieve VECS Keystore
         * 
         * @param storeName name or alias of certificate/store in VECS Keystore. 
         *  Like machine or TRUSTED_ROOTS
         * @return
         * @throws Exception
         */
	public static KeyStore getVecsStore(String storeName) throws Exception { 
		try {
			// "VKS" is the keystore type of the VECS provider. The load parameter, not a file or
			// stream, names the store that is opened.
			KeyStore keyStore = KeyStore.getInstance(VECS_STORE);
			keyStore.load(new VecsLoadStoreParameter(storeName));
			return keyStore;
		} catch(VecsException e) {
			logger.error("Error loading the keystore from VECS", e);
			// Only VecsException is logged here; other load failures reach the caller without a
			// log entry.
			throw e;
		}
	}
	
        /**
         * Get private key entry from VECS Keystore
         * @param storeName name or alias of certificate/store in VECS Keystore. 
         *  Like machine or TRUSTED_ROOTS
         * @return
         * @throws Exception
         * @throws NoSuchAlgorithmException
         * @throws UnrecoverableEntryException
         * @throws KeyStoreException
         */
	public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String storeName) throws Exception, NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
		KeyStore store = getVecsStore(storeName);
		KeyStore.ProtectionParameter pass = new KeyStore.PasswordProtection("".toCharArray());
		// The entry is looked up under the same alias as the store name, so the store must hold an
		// entry named after itself. A missing alias returns null, and an entry that is not a
		// private key entry fails the cast.
		return (KeyStore.PrivateKeyEntry) store.getEntry(storeName, pass);
	}
	
        /**
         * Get the trust store from vecs
         * 
         * @return
         * @throws Exception
         */
	public static KeyStore getTrustStore() throws Exception  {
		return getVecsStore(VECS_TRUSTED_STORE_NAME);
	}
	

        /**
         * Get the issuers certificates of the sso server
         * @param ssoAdminUri
         * @return
         * @throws URISyntaxException 
         */
	public static X509Certificate[] getIssuersCertificates(URI ssoAdminUri) throws URISyntaxException {
		KeyStore trustStore;
		try {
			trustStore = getTrustStore();
		} catch (Exception e) {
			logger.error("Error loading the trust store from VECS", e);
			// Wrapped as unchecked so that this method declares only URISyntaxException.
			throw new IllegalStateException("Unable to load the trust store", e);
		}
		return getIssuersCertificates(ssoAdminUri, trustStore);
	}

	private static X509Certificate[] getIssuersCertificates(URI ssoAdminUri, KeyStore trustStore) throws URISyntaxException {
		logger.info("Get issuers certificates for " + ssoAdminUri);

		VmomiClientConfiguration.SslConfiguration sslConfig = new VmomiClientConfiguration.SslConfiguration(
					trustStore);
		VmomiClientConfiguration adminClientConfig = new VmomiClientConfiguration.Builder(ssoAdminUri,
					VmomiClientConfiguration.Version.Version2).setSslConfiguration(sslConfig).createConfig();
		AdminClientFactory ssoAdminClientFactory = VmomiClientFactory.createAdminClientFactory(adminClientConfig);
		// The admin client is created without a token. TLS to the admin endpoint is checked
		// against the given trust store.
		AdminClient anonymousAdminClient = ssoAdminClientFactory.createAdminClient();
		Set<X509Certificate> certs = anonymousAdminClient.getServerConfigurator().getIssuersCertificates();
                // Convert Set to Array
		// The array follows the iteration order of the returned set.
		return certs.toArray(new X509Certificate[certs.size()]);
	}

        /**
         * Convert String(base64encoded) to X509Certificate
         * 
         * @param base64Certificate
         * @return
         */
	public static X509Certificate base64StringToX509Certificate(String base64Certificate) {
		X509Certificate certificate = null;
		CertificateFactory factory;
		try {
			factory = CertificateFactory.getInstance("X509");
			certificate = (X509Certificate) factory.generateCertificate(
					new ByteArrayInputStream(Base64.decodeBase64(base64Certificate)));

		} catch (CertificateException e) {
			logger.error("Error converting base64 encoded certificate to X509 certificate");
			// Malformed Base64 content or a payload that is not a certificate arrives as a
			// CertificateException and is rethrown unchecked.
			throw new RuntimeException(e);
		}

		return certificate;
	}
	
        /**
         * Takes base64 encoded string array and converts to X509 Certificates
         * 
         * @param sslTrust
         * @return
         */
	public static X509Certificate[] sslTrustToX509Certificates(String[] sslTrust) {
		// Null is rejected and an empty array gives an empty result. Output order matches input
		// order, and one bad entry aborts the whole conversion.
		if (sslTrust == null) {
			throw new IllegalArgumentException("SSL trust can not be null.");
		}

		List<X509Certificate> result = new ArrayList<X509Certificate>(sslTrust.length);
		for (String s : sslTrust) {
			X509Certificate certificate = base64StringToX509Certificate(s);
			result.add(certificate);
		}

		return result.toArray(new X509Certificate[sslTrust.length]);
	}

        /**
         * Convert Keystore certificates to X509Certificate
         * 
         * @param trustStore
         * @return
         * @throws KeyStoreException
         * @throws NoSuchAlgorithmException
         * @throws UnrecoverableEntryException
         */
	private static X509Certificate[] toCertArray(KeyStore trustStore)
			throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
		List<X509Certificate> certList = new ArrayList<X509Certificate>();
		Enumeration<String> aliases = trustStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();

			KeyStore.Entry entry = trustStore.getEntry(alias, null);
			// certificates from VECS store can be a trusted certificate entry
			// or private key entry
			Certificate cert = null;
			// Both trusted-certificate entries and private-key entries contribute a certificate.
			// Other entry types are logged and skipped.
			if (entry instanceof KeyStore.TrustedCertificateEntry) {
				cert = ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate();
			} else if (entry instanceof KeyStore.PrivateKeyEntry) {
				cert = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
			} else {
				logger.warn("Unexpected KeyStore Entry: " + entry.getClass());
			}

			// Certificates that are not X.509 are dropped without a log entry.
			if (cert instanceof X509Certificate) {
				certList.add((X509Certificate) cert);
			}
		}
		return certList.toArray(new X509Certificate[certList.size()]);
	}

	/**
	 * Creates security token service client
	 * 
	 * @param stsSslTrustedCerts - trusted certificate to establish sts connection with
	 * @param ssoAdminTrustedCerts - trusted certificate to establish sso admin connection with
	 * @param solutionCert
	 * @param solutionPk
	 * @return
	 */
	private static SecurityTokenService createStsService(URL ssoStsUrl, X509Certificate[] stsSslTrustedCerts, X509Certificate[] ssoAdminTrustedCerts, X509Certificate solutionCert, PrivateKey solutionPk) {

		
		// Security Token Service (STS) ssl and other config
		SecurityTokenServiceConfig.ConnectionConfig stsSslConnectionConfig = new SecurityTokenServiceConfig.ConnectionConfig(ssoStsUrl, stsSslTrustedCerts, null);
		// The solution key and certificate are the holder-of-key material that STS requests are
		// made with.
		SecurityTokenServiceConfig.HolderOfKeyConfig holderOfKeyConfig = new SecurityTokenServiceConfig.HolderOfKeyConfig(solutionPk, solutionCert, null);
		// This receives the issuer certificates fetched from SSO admin, kept separate from the TLS
		// trust in the connection config above.
		SecurityTokenServiceConfig stsConfig = new SecurityTokenServiceConfig(stsSslConnectionConfig,
				ssoAdminTrustedCerts, null, holderOfKeyConfig);
		// create the STS client
		return DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

	}

	
        /**
         * Acquires SAML Token using the solution certificate
         * 
         * @param ssoAdminUri
         * @param ssoStsUri
         * @param solutionPk
         * @param solutionCert
         * @return
         * @throws KeyStoreException
         * @throws NoSuchAlgorithmException
         * @throws UnrecoverableEntryException
         * @throws Exception 
         */
	public static SamlToken acquireSamlTokenBySolutionCertificate(
																URI ssoAdminUri, 
																URI ssoStsUri, 
																PrivateKey solutionPk,
																X509Certificate solutionCert)
																		throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, Exception {


		// One trust store load serves both the STS TLS trust and the admin connection that fetches
		// the issuers.
		KeyStore trustStore = getTrustStore();
		X509Certificate[] stsSslTrustedCerts = toCertArray(trustStore);
                // Issuer certificates are fetched before the STS client is built because they are
                // part of its configuration.
                X509Certificate[] trustedCertificateRoot = getIssuersCertificates(ssoAdminUri, trustStore);
		// The token requested next lasts TOKEN_LIFETIME (300 s) and is marked delegable by
		// DelegationSpec(true).
		SecurityTokenService stsClient = createStsService(ssoStsUri.toURL(), stsSslTrustedCerts, trustedCertificateRoot, solutionCert, solutionPk);

                // Get the SAML token
		return stsClient.acquireTokenByCertificate(
				new TokenSpec.Builder(TOKEN_LIFETIME).delegationSpec(new TokenSpec.DelegationSpec(true)).createTokenSpec());
	}
}
