package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the directory that holds the service registrations: an in-memory LDAP server, with
 * schema checks off, on loopback, loaded from an LDIF file.
 * Run: DirectoryServer PORT LDIF_FILE; it runs until stopped.
 */
public class DirectoryServer {

   public static final String BASE_DN = "dc=example,dc=com";

   /** Starts the server at port (0 picks a free one) and loads the LDIF file into it. */
   public static InMemoryDirectoryServer start(int port, String ldifFile) throws LDAPException, UnknownHostException {
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
      config.setSchema(null);
      config.setGenerateOperationalAttributes(false);
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback",
            InetAddress.getLoopbackAddress(), port, null));
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
      server.importFromLDIF(true, ldifFile);
      server.startListening();
      return server;
   }

   public static void main(String[] args) throws Exception {
      InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1]);
      System.out.println("Directory listening at ldap://localhost:" + server.getListenPort() + ", base DN " + BASE_DN);
      Thread.currentThread().join();
   }
}
