package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 */
public class AdminClientFactory {

   private final VmomiClientConfiguration config;

   public AdminClientFactory(VmomiClientConfiguration config) {
      this.config = config;
   }

   public AdminClient createAdminClient() {
      return new AdminClient(config.getSslConfiguration().getTrustStore());
   }
}
