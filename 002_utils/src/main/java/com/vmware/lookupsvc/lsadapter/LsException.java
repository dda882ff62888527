package com.vmware.lookupsvc.lsadapter;

/**
 * A failure of the lookup service or of one of its adapters.
 */
public class LsException extends Exception {

   private static final long serialVersionUID = 1L;

   public LsException(String message) {
      super(message);
   }

   public LsException(String message, Throwable cause) {
      super(message, cause);
   }

   public LsException(Throwable cause) {
      super(cause);
   }
}
