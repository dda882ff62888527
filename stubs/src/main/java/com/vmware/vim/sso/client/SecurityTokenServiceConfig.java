package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * The arguments named unused are passed null by their callers and not read.
 */
public class SecurityTokenServiceConfig {

   private final ConnectionConfig connectionConfig;
   private final X509Certificate[] trustedRootCertificates;
   private final HolderOfKeyConfig holderOfKeyConfig;

   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] trustedRootCertificates,
         Object unused, HolderOfKeyConfig holderOfKeyConfig) {
      this.connectionConfig = connectionConfig;
      this.trustedRootCertificates = trustedRootCertificates;
      this.holderOfKeyConfig = holderOfKeyConfig;
   }

   public ConnectionConfig getConnectionConfig() {
      return connectionConfig;
   }

   public X509Certificate[] getTrustedRootCertificates() {
      return trustedRootCertificates;
   }

   public HolderOfKeyConfig getHolderOfKeyConfig() {
      return holderOfKeyConfig;
   }

   public static class ConnectionConfig {
      private final URL url;
      private final X509Certificate[] trustedRootCertificates;

      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates, Object unused) {
         this.url = url;
         this.trustedRootCertificates = trustedRootCertificates;
      }

      public URL getUrl() {
         return url;
      }

      public X509Certificate[] getTrustedRootCertificates() {
         return trustedRootCertificates;
      }
   }

   public static class HolderOfKeyConfig {
      private final PrivateKey privateKey;
      private final X509Certificate certificate;

      public HolderOfKeyConfig(PrivateKey privateKey, X509Certificate certificate, Object unused) {
         this.privateKey = privateKey;
         this.certificate = certificate;
      }

      public PrivateKey getPrivateKey() {
         return privateKey;
      }

      public X509Certificate getCertificate() {
         return certificate;
      }
   }
}
