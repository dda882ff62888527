package com.vmware.vim.sso.client.util.codec;

/**
 * Stand-in for the sign-in service client, which can't be had here; no service is called.
 * Hands on to java.util.Base64; line breaks in the text are skipped.
 */
public class Base64 {

   public static byte[] decodeBase64(String base64) {
      return java.util.Base64.getMimeDecoder().decode(base64);
   }
}
