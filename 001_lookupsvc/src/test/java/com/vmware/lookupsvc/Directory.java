package com.vmware.lookupsvc;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.ldap.adapter.LdapAdapter;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.DirectoryServer;

/**
 * Test support: the directory stand-in loaded from the shipped LDIF, and a fresh LookupServiceCore
 * for a given node type and directory URL.
 */
final class Directory {

   private static InMemoryDirectoryServer server;

   static synchronized String url() throws Exception {
      if (server == null) {
         server = DirectoryServer.start(0, "../stubs/registrations.ldif");
      }
      return "ldap://localhost:" + server.getListenPort();
   }

   /** Points the core at a node-type file holding nodeType, and drops the current instance. */
   static void useCore(String nodeType, String ldapUrl) throws Exception {
      Path file = Files.createTempFile("deployment.node", ".type");
      Files.writeString(file, nodeType + "\n");
      file.toFile().deleteOnExit();
      System.setProperty(LdapAdapter.URL_PROPERTY, ldapUrl);
      useNodeTypeFile(file);
   }

   /** Points the core at the given node-type file, which may be missing, and drops the current instance. */
   static void useNodeTypeFile(Path file) throws Exception {
      set("DEPLOYMENT_TYPE_FILE", file.toString());
      set("instance", null);
   }

   private static void set(String name, Object value) throws Exception {
      Field field = LookupServiceCore.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
   }
}
