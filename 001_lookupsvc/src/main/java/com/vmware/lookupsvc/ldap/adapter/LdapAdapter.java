/*
 * Searches an LDAP directory for service and endpoint registrations and turns each hit into a
 * ServiceInfo with EndpointInfo children. initialize copies the settings into the JNDI environment
 * and base DN, and find needs it to run first. find opens a fresh connection for each call and
 * runs a subtree search with the filter's LDAP query. It sorts each hit by objectClass: a service
 * gets a one-level search below it for its endpoints, and an endpoint gets its parent entry read
 * as the service. The helpers copy directory attributes into the string maps, leaving out cn and
 * objectClass apart from the key they supply.
 */
package com.vmware.lookupsvc.ldap.adapter;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.ILsAdapter;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.OdataSearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.lookupsvc.lsadapter.utils.JsonUtils;
import com.vmware.lookupsvc.odata.util.ODataServiceUtil;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds service and endpoint registrations in an LDAP directory with the JDK's JNDI LDAP client.
 * Its settings are system properties: ls.ldap.url (default ldap://localhost:389), ls.ldap.baseDn
 * (default dc=example,dc=com), and an optional ls.ldap.bindDn with ls.ldap.password.
 */
public class LdapAdapter implements ILsAdapter {

   /**
    * initialize reads these properties once, so setting them later does not change an adapter that
    * is already initialized.
    */
   public static final String URL_PROPERTY = "ls.ldap.url";
   public static final String BASE_DN_PROPERTY = "ls.ldap.baseDn";
   public static final String BIND_DN_PROPERTY = "ls.ldap.bindDn";
   public static final String PASSWORD_PROPERTY = "ls.ldap.password";

   /**
    * hasClass matches these case-insensitively. find tests the service classes first, so an entry
    * carrying classes from both lists is treated as a service.
    */
   private static final List<String> SERVICE_CLASSES = List.of("vmwLKUPServiceRegistration", "vmwLKUPService");
   private static final List<String> ENDPOINT_CLASSES = List.of("vmwLKUPServiceEndpoint", "vmwLKUPEndpointRegistration");

   private final Logger _log = LoggerFactory.getLogger(LdapAdapter.class);

   /**
    * Built once by initialize and passed to every new InitialDirContext. Before initialize it has
    * no context factory, and baseDn is still null.
    */
   private final Hashtable<String, String> env = new Hashtable<>();

   private String baseDn;

   /**
    * Reads the settings; no connection is opened until a search.
    */
   @Override
   public void initialize(Map<String, String> initializeParams) {
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, System.getProperty(URL_PROPERTY, "ldap://localhost:389"));
      String bindDn = System.getProperty(BIND_DN_PROPERTY);
      // With no bind DN, no principal or credentials go into the environment. The password
      // property is read only when a bind DN is given.
      if (bindDn != null) {
         env.put(Context.SECURITY_PRINCIPAL, bindDn);
         env.put(Context.SECURITY_CREDENTIALS, System.getProperty(PASSWORD_PROPERTY, ""));
      }
      baseDn = System.getProperty(BASE_DN_PROPERTY, "dc=example,dc=com");
   }

   /**
    * A service entry comes with the endpoint entries right below it; an endpoint entry comes as its
    * parent service holding this one endpoint.
    */
   @Override
   public SearchResult find(SearchFilter filter) throws LsException {
      // The cast admits only OdataSearchFilter. Any other SearchFilter throws ClassCastException,
      // which the NamingException handler below does not catch.
      String query = ((OdataSearchFilter) filter).getLdapServiceQuery();
      _log.debug("LDAP search under " + baseDn + " for " + query);
      DirContext ctx = null;
      try {
         // Each search opens its own connection, and the finally block closes it. No connection
         // outlives a call.
         ctx = new InitialDirContext(env);
         SearchResult result = new SearchResult();
         for (javax.naming.directory.SearchResult hit : search(ctx, new LdapName(baseDn), query, SearchControls.SUBTREE_SCOPE)) {
            LdapName dn = new LdapName(hit.getNameInNamespace());
            // An entry that matches neither class list adds nothing to the result.
            if (hasClass(hit.getAttributes(), SERVICE_CLASSES)) {
               ServiceInfo service = service(hit.getAttributes());
               // One-level scope reaches only the direct children of the service entry. The filter
               // is the one ODataServiceUtil builds for the endpoints set with an empty key.
               for (javax.naming.directory.SearchResult ep : search(ctx, dn,
                     ODataServiceUtil.buildLdapFilterString("", ODataServiceUtil.ES_ENDPOINTS_NAME), SearchControls.ONELEVEL_SCOPE)) {
                  service.addEndpoint(endpoint(ep.getAttributes()));
               }
               result.addServiceInfo(service);
            } else if (hasClass(hit.getAttributes(), ENDPOINT_CLASSES)) {
               // getPrefix(size - 1) drops the leftmost RDN, giving the parent DN. For example,
               // cn=ep1,cn=svc1,dc=example,dc=com has size 4, and the prefix of 3 is
               // cn=svc1,dc=example,dc=com. A query that matches two endpoints of one service
               // therefore adds that service twice, each copy holding one endpoint.
               ServiceInfo service = service(ctx.getAttributes(dn.getPrefix(dn.size() - 1)));
               service.addEndpoint(endpoint(hit.getAttributes()));
               result.addServiceInfo(service);
            }
         }
         return result;
      } catch (NamingException e) {
         _log.error("LDAP search failed for " + query, e);
         throw new LsException("LDAP search failed for " + query, e);
      } finally {
         // A close failure is only logged, so it never replaces the returned result or the
         // exception already thrown.
         try {
            if (ctx != null) {
               ctx.close();
            }
         } catch (NamingException e) {
            _log.warn("Failed to close the LDAP connection", e);
         }
      }
   }

   private static List<javax.naming.directory.SearchResult> search(DirContext ctx, LdapName base, String filter, int scope)
         throws NamingException {
      SearchControls controls = new SearchControls();
      controls.setSearchScope(scope);
      // Collections.list drains the whole NamingEnumeration into a list before the caller iterates
      // over it.
      return Collections.list(ctx.search(base, filter, controls));
   }

   private static boolean hasClass(Attributes attrs, List<String> classes) throws NamingException {
      Attribute objectClass = attrs.get("objectClass");
      // With no objectClass attribute the entry matches nothing and false is returned.
      if (objectClass != null) {
         for (Object value : Collections.list(objectClass.getAll())) {
            for (String c : classes) {
               if (c.equalsIgnoreCase(value.toString())) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /** Id is the cn; every other attribute but objectClass goes in under its own name. */
   private static ServiceInfo service(Attributes attrs) throws NamingException {
      ServiceInfo service = new ServiceInfo();
      service.addService("Id", attrs.get("cn").get().toString());
      // attr.get() gives only the first value, so a multi-valued attribute keeps one value here.
      // An attribute named Id would overwrite the cn put above.
      for (Attribute attr : Collections.list(attrs.getAll())) {
         if (!isNaming(attr)) {
            service.addService(attr.getID(), attr.get().toString());
         }
      }
      return service;
   }

   /** URL is the cn; sslTrust is one JSON array of its values, as SearchResultInfoFactory stores it. */
   private static EndpointInfo endpoint(Attributes attrs) throws NamingException {
      EndpointInfo endpoint = new EndpointInfo();
      endpoint.addEndpointAttr("URL", attrs.get("cn").get().toString());
      for (Attribute attr : Collections.list(attrs.getAll())) {
         // All values of sslTrust are gathered, in the order the directory returns them, rather
         // than only the first.
         if (attr.getID().equalsIgnoreCase("sslTrust")) {
            endpoint.addEndpointAttr("sslTrust", JsonUtils.arrayToJson(Collections.list(attr.getAll())));
         } else if (!isNaming(attr)) {
            endpoint.addEndpointAttr(attr.getID(), attr.get().toString());
         }
      }
      return endpoint;
   }

   /**
    * The comparison ignores case, so CN or objectclass are left out as well.
    */
   private static boolean isNaming(Attribute attr) {
      return attr.getID().equalsIgnoreCase("cn") || attr.getID().equalsIgnoreCase("objectClass");
   }
}
