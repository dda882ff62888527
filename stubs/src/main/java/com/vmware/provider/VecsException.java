package com.vmware.provider;

import java.io.IOException;

/**
 * Stand-in for the certificate store client, which can't be had here: a store that can't be
 * opened.
 */
public class VecsException extends IOException {

   private static final long serialVersionUID = 1L;

   public VecsException(String message, Throwable cause) {
      super(message, cause);
   }
}
