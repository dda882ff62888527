/*
 * Registers a security provider named VKS whose KeyStore.VKS type maps to VksKeyStore. That
 * keystore opens NAME.p12 with an empty password from the folder named by the vecs.store.dir
 * property, or from the working directory when the property is unset, and forwards reads to that
 * PKCS12 KeyStore. It loads only from a VecsLoadStoreParameter, and the stream form of load throws
 * IOException, as does every store call. Set and delete calls change only the loaded copy in
 * memory. Most read calls rethrow KeyStoreException as IllegalStateException.
 */
package com.vmware.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * Stand-in for the certificate store provider, which can't be had here. It serves the keystore
 * type "VKS": the store NAME is the PKCS12 file NAME.p12, with an empty password, in the folder
 * that the system property {@value #STORE_DIR_PROPERTY} names. The host adds the provider with
 * Security.addProvider.
 */
public class VecsProvider extends Provider {

   private static final long serialVersionUID = 1L;

   public static final String STORE_DIR_PROPERTY = "vecs.store.dir";

   public VecsProvider() {
      super("VKS", "1.0", "Certificate stores kept as PKCS12 files");
      put("KeyStore.VKS", VksKeyStore.class.getName());
   }

   /** A PKCS12 keystore, opened by store name. */
   public static class VksKeyStore extends KeyStoreSpi {

      private KeyStore store;

      @Override
      public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException {
         String name = ((VecsLoadStoreParameter) param).getStoreName();
         File file = new File(System.getProperty(STORE_DIR_PROPERTY, "."), name + ".p12");
         try (InputStream in = new FileInputStream(file)) {
            store = KeyStore.getInstance("PKCS12");
            store.load(in, new char[0]);
         } catch (IOException | GeneralSecurityException e) {
            throw new VecsException("Can't open the store " + name + " at " + file, e);
         }
      }

      @Override
      public void engineLoad(InputStream stream, char[] password) throws IOException {
         throw new IOException("A VKS store is opened by name, with a VecsLoadStoreParameter");
      }

      @Override
      public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
         return store.getEntry(alias, protParam);
      }

      @Override
      public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
         try {
            return store.getKey(alias, password);
         } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
         }
      }

      @Override
      public Certificate[] engineGetCertificateChain(String alias) {
         return call(() -> store.getCertificateChain(alias));
      }

      @Override
      public Certificate engineGetCertificate(String alias) {
         return call(() -> store.getCertificate(alias));
      }

      @Override
      public Date engineGetCreationDate(String alias) {
         return call(() -> store.getCreationDate(alias));
      }

      @Override
      public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
         store.setKeyEntry(alias, key, password, chain);
      }

      @Override
      public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
         store.setKeyEntry(alias, key, chain);
      }

      @Override
      public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
         store.setCertificateEntry(alias, cert);
      }

      @Override
      public void engineDeleteEntry(String alias) throws KeyStoreException {
         store.deleteEntry(alias);
      }

      @Override
      public Enumeration<String> engineAliases() {
         return call(() -> store.aliases());
      }

      @Override
      public boolean engineContainsAlias(String alias) {
         return call(() -> store.containsAlias(alias));
      }

      @Override
      public int engineSize() {
         return call(() -> store.size());
      }

      @Override
      public boolean engineIsKeyEntry(String alias) {
         return call(() -> store.isKeyEntry(alias));
      }

      @Override
      public boolean engineIsCertificateEntry(String alias) {
         return call(() -> store.isCertificateEntry(alias));
      }

      @Override
      public String engineGetCertificateAlias(Certificate cert) {
         return call(() -> store.getCertificateAlias(cert));
      }

      @Override
      public void engineStore(OutputStream stream, char[] password) throws IOException {
         throw new IOException("A VKS store is read only here");
      }

      private interface StoreCall<T> {
         T run() throws KeyStoreException;
      }

      /** The store is loaded before any call reaches here, so KeyStoreException can't occur. */
      private static <T> T call(StoreCall<T> c) {
         try {
            return c.run();
         } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
