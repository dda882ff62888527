package com.vmware.vim.sso.client;

import java.security.cert.X509Certificate;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * A token that records what it was asked for: no XML, no signature.
 */
public class SamlToken {

   private final X509Certificate confirmationCertificate;
   private final long lifetimeSeconds;
   private final boolean delegable;

   public SamlToken(X509Certificate confirmationCertificate, long lifetimeSeconds, boolean delegable) {
      this.confirmationCertificate = confirmationCertificate;
      this.lifetimeSeconds = lifetimeSeconds;
      this.delegable = delegable;
   }

   public X509Certificate getConfirmationCertificate() {
      return confirmationCertificate;
   }

   public long getLifetimeSeconds() {
      return lifetimeSeconds;
   }

   public boolean isDelegable() {
      return delegable;
   }
}
