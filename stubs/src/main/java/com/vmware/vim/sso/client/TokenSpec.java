package com.vmware.vim.sso.client;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * What a token is asked for with.
 */
public class TokenSpec {

   private final long tokenLifetime;
   private final DelegationSpec delegationSpec;

   private TokenSpec(long tokenLifetime, DelegationSpec delegationSpec) {
      this.tokenLifetime = tokenLifetime;
      this.delegationSpec = delegationSpec;
   }

   /** In seconds. */
   public long getTokenLifetime() {
      return tokenLifetime;
   }

   public DelegationSpec getDelegationSpec() {
      return delegationSpec;
   }

   public static class DelegationSpec {
      private final boolean delegable;

      public DelegationSpec(boolean delegable) {
         this.delegable = delegable;
      }

      public boolean isDelegable() {
         return delegable;
      }
   }

   public static class Builder {
      private final long tokenLifetime;
      private DelegationSpec delegationSpec = new DelegationSpec(false);

      public Builder(long tokenLifetime) {
         this.tokenLifetime = tokenLifetime;
      }

      public Builder delegationSpec(DelegationSpec delegationSpec) {
         this.delegationSpec = delegationSpec;
         return this;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(tokenLifetime, delegationSpec);
      }
   }
}
