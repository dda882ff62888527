package com.vmware.vim.sso.admin.client.vmomi;

import java.net.URI;
import java.security.KeyStore;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 */
public class VmomiClientConfiguration {

   public enum Version {
      Version2
   }

   private final URI serviceUri;
   private final Version version;
   private final SslConfiguration sslConfiguration;

   private VmomiClientConfiguration(URI serviceUri, Version version, SslConfiguration sslConfiguration) {
      this.serviceUri = serviceUri;
      this.version = version;
      this.sslConfiguration = sslConfiguration;
   }

   public URI getServiceUri() {
      return serviceUri;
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
      private final URI serviceUri;
      private final Version version;
      private SslConfiguration sslConfiguration;

      public Builder(URI serviceUri, Version version) {
         this.serviceUri = serviceUri;
         this.version = version;
      }

      public Builder setSslConfiguration(SslConfiguration sslConfiguration) {
         this.sslConfiguration = sslConfiguration;
         return this;
      }

      public VmomiClientConfiguration createConfig() {
         return new VmomiClientConfiguration(serviceUri, version, sslConfiguration);
      }
   }
}
