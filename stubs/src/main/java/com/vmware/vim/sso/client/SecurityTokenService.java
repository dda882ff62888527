package com.vmware.vim.sso.client;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * A token is handed out for the holder-of-key certificate of the configuration.
 */
public class SecurityTokenService {

   private final SecurityTokenServiceConfig config;

   public SecurityTokenService(SecurityTokenServiceConfig config) {
      this.config = config;
   }

   public SamlToken acquireTokenByCertificate(TokenSpec tokenSpec) {
      return new SamlToken(config.getHolderOfKeyConfig().getCertificate(), tokenSpec.getTokenLifetime(),
            tokenSpec.getDelegationSpec().isDelegable());
   }
}
