package com.vmware.vim.sso.admin.client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * The server's issuers are taken to be the certificates of the trust store the client holds.
 */
public class AdminClient {

   private final KeyStore trustStore;

   public AdminClient(KeyStore trustStore) {
      this.trustStore = trustStore;
   }

   public ServerConfigurator getServerConfigurator() {
      return new ServerConfigurator();
   }

   public class ServerConfigurator {

      public Set<X509Certificate> getIssuersCertificates() {
         Set<X509Certificate> certs = new LinkedHashSet<>();
         try {
            for (String alias : Collections.list(trustStore.aliases())) {
               Certificate cert = trustStore.getCertificate(alias);
               if (cert instanceof X509Certificate) {
                  certs.add((X509Certificate) cert);
               }
            }
         } catch (KeyStoreException e) {
            throw new IllegalStateException("The trust store is not loaded", e);
         }
         return certs;
      }
   }
}
