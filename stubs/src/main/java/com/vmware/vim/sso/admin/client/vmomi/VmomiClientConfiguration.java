package com.vmware.vim.sso.admin.client.vmomi;

import java.net.URI;
import java.security.KeyStore;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called, so the
 * service URI and version are not kept.
 */
public class VmomiClientConfiguration {

   public enum Version {
      Version2
   }

   private final SslConfiguration sslConfiguration;

   private VmomiClientConfiguration(SslConfiguration sslConfiguration) {
      this.sslConfiguration = sslConfiguration;
   }

   public SslConfiguration getSslConfiguration() {
      return sslConfiguration;
   }

   public static class SslConfiguration {
      private final KeyStore trustStore;

      public SslConfiguration(KeyStore trustStore) {
         this.trustStore = trustStore;
      }

      public KeyStore getTrustStore() {
         return trustStore;
      }
   }

   public static class Builder {
      private SslConfiguration sslConfiguration;

      public Builder(URI serviceUri, Version version) {
      }

      public Builder setSslConfiguration(SslConfiguration sslConfiguration) {
         this.sslConfiguration = sslConfiguration;
         return this;
      }

      public VmomiClientConfiguration createConfig() {
         return new VmomiClientConfiguration(sslConfiguration);
      }
   }
}
