/*
 * Checks AuthUtil against PKCS12 files under src/test/resources/vecs, reached through the VKS
 * keystore provider that is registered once before all tests. The tests decode certificates from
 * MIME base64, read the trust store and the machine solution user's key entry, and call the issuer
 * and token methods with localhost URLs. Each expected certificate comes from the machine entry.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.provider.VecsException;
import com.vmware.provider.VecsProvider;
import com.vmware.vim.sso.client.SamlToken;

import java.io.File;
import java.net.URI;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuthUtilTest {

   @BeforeAll
   static void addStoreProvider() {
      // The store folder must be set before any store is opened, since the provider reads this
      // property each time it loads a store, not when it is added.
      System.setProperty(VecsProvider.STORE_DIR_PROPERTY, new File("src/test/resources/vecs").getAbsolutePath());
      Security.addProvider(new VecsProvider());
   }

   /**
    * Reads the machine entry afresh on each call; the tests rely on repeated reads giving equal
    * certificates.
    */
   static X509Certificate machineCertificate() throws Exception {
      return (X509Certificate) AuthUtil.getPrivateKeyEntry(AuthUtil.MACHINE_SOLUTION_USER_NAME).getCertificate();
   }

   @Test
   void convertsBase64TextToCertificates() throws Exception {
      X509Certificate cert = machineCertificate();
      // The MIME encoder breaks a certificate's text into lines, so this also checks that the
      // decoder accepts line breaks.
      String base64 = Base64.getMimeEncoder().encodeToString(cert.getEncoded());
      assertEquals(cert, AuthUtil.base64StringToX509Certificate(base64));
      assertArrayEquals(new X509Certificate[] {cert, cert}, AuthUtil.sslTrustToX509Certificates(new String[] {base64, base64}));
      assertEquals(0, AuthUtil.sslTrustToX509Certificates(new String[0]).length);
      // An empty array gives an empty result, but a null array is refused rather than treated as
      // empty.
      assertThrows(IllegalArgumentException.class, () -> AuthUtil.sslTrustToX509Certificates(null));
      // Well-formed base64 whose bytes are not a certificate must fail with an unchecked
      // exception.
      assertThrows(RuntimeException.class, () -> AuthUtil.base64StringToX509Certificate("bm90IGEgY2VydA=="));
   }

   @Test
   void readsTheCertificateStores() throws Exception {
      KeyStore trust = AuthUtil.getTrustStore();
      // Aliases come back in no fixed order, so they are sorted before comparing.
      assertEquals(List.of("machine", "root"), Collections.list(trust.aliases()).stream().sorted().toList());
      assertTrue(trust.isCertificateEntry("root"));

      KeyStore.PrivateKeyEntry entry = AuthUtil.getPrivateKeyEntry(AuthUtil.MACHINE_SOLUTION_USER_NAME);
      // The RFC1779 form puts a space after each comma, which the expected text matches.
      assertEquals("CN=machine, O=Test", ((X509Certificate) entry.getCertificate()).getSubjectX500Principal().getName(
            javax.security.auth.x500.X500Principal.RFC1779));
      assertEquals("RSA", entry.getPrivateKey().getAlgorithm());
      // Opening a store that has no .p12 file must surface the store's own exception type, so
      // AuthUtil lets it through unwrapped.
      assertInstanceOf(VecsException.class, assertThrows(Exception.class, () -> AuthUtil.getVecsStore("missing")));
   }

   @Test
   void getsIssuersAndATokenThroughTheSignInService() throws Exception {
      URI admin = URI.create("https://localhost/sso-adminserver/sdk");
      X509Certificate[] issuers = AuthUtil.getIssuersCertificates(admin);
      assertEquals(2, issuers.length);

      KeyStore.PrivateKeyEntry entry = AuthUtil.getPrivateKeyEntry(AuthUtil.MACHINE_SOLUTION_USER_NAME);
      SamlToken token = AuthUtil.acquireSamlTokenBySolutionCertificate(admin, URI.create("https://localhost/sts"),
            entry.getPrivateKey(), machineCertificate());
      assertEquals(machineCertificate(), token.getConfirmationCertificate());
      // The expected token is bound to the machine certificate, lives 300 seconds and is
      // delegable.
      assertEquals(300, token.getLifetimeSeconds());
      assertTrue(token.isDelegable());
   }
}
