package com.vmware.vim.sso.admin.client.vmomi;

import com.vmware.vim.sso.admin.client.AdminClientFactory;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 */
public class VmomiClientFactory {

   public static AdminClientFactory createAdminClientFactory(VmomiClientConfiguration config) {
      return new AdminClientFactory(config);
   }
}
