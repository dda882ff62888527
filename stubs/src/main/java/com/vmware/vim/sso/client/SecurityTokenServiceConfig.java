package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called, so only
 * the holder-of-key certificate is kept.
 */
public class SecurityTokenServiceConfig {

   private final HolderOfKeyConfig holderOfKeyConfig;

   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] trustedRootCertificates,
         Object unused, HolderOfKeyConfig holderOfKeyConfig) {
      this.holderOfKeyConfig = holderOfKeyConfig;
   }

   public HolderOfKeyConfig getHolderOfKeyConfig() {
      return holderOfKeyConfig;
   }

   public static class ConnectionConfig {
      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates, Object unused) {
      }
   }

   public static class HolderOfKeyConfig {
      private final X509Certificate certificate;

      public HolderOfKeyConfig(PrivateKey privateKey, X509Certificate certificate, Object unused) {
         this.certificate = certificate;
      }

      public X509Certificate getCertificate() {
         return certificate;
      }
   }
}
