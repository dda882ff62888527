package com.vmware.vim.sso.client;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 */
public class DefaultSecurityTokenServiceFactory {

   public static SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig config) {
      return new SecurityTokenService(config);
   }
}
