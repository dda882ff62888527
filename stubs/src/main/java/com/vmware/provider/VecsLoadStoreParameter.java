package com.vmware.provider;

import java.security.KeyStore;

/**
 * Stand-in for the certificate store client, which can't be had here: names the store that a
 * "VKS" keystore of {@link VecsProvider} opens. It carries no password: the stores have none.
 */
public class VecsLoadStoreParameter implements KeyStore.LoadStoreParameter {

   private final String storeName;

   public VecsLoadStoreParameter(String storeName) {
      this.storeName = storeName;
   }

   public String getStoreName() {
      return storeName;
   }

   @Override
   public KeyStore.ProtectionParameter getProtectionParameter() {
      return null;
   }
}
