/*
 * Tests LookupServiceCore directly: which adapter it creates for each node type in its node-type
 * file, and what the LDAP adapter finds in the shipped directory data. Each test resets the core
 * through Directory before calling getInstance, so the chosen node type and URL take effect. One
 * test checks only the Postgres filter text built for an endpoint key.
 */
package com.vmware.lookupsvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.lookupsvc.odata.processor.ServiceEdmProvider;
import com.vmware.lookupsvc.odata.util.ODataServiceUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.apache.olingo.commons.api.edm.Edm;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.uri.UriParameter;
import org.apache.olingo.server.core.uri.UriParameterImpl;
import org.junit.jupiter.api.Test;

class LookupServiceCoreTest {

   /**
    * Built once from the EDM provider with no references. Tests only look entity types up in it.
    */
   private static final Edm EDM = OData.newInstance().createServiceMetadata(new ServiceEdmProvider(), List.of()).getEdm();

   static SearchResult find(FullQualifiedName type, String key) throws LsException {
      // A null key means no key predicate, so the whole entity set is searched. Otherwise the key
      // becomes a single predicate.
      List<UriParameter> keys = key == null ? List.of() : List.of(new UriParameterImpl().setName("Id").setText(key));
      return LookupServiceCore.getInstance().find(ODataServiceUtil.getSearchFilter(keys, EDM.getEntityType(type)));
   }

   static List<String> urls(ServiceInfo service) {
      // Sorting makes the check independent of the order in which the directory returns endpoints.
      return service.getEndPointList().stream().map(e -> e.getEndpointAttr().get("URL")).sorted().collect(Collectors.toList());
   }

   @Test
   void embeddedNodeFindsServicesAndEndpointsInTheDirectory() throws Exception {
      Directory.useCore("embedded", Directory.url());

      ServiceInfo sso = find(ODataServiceUtil.ET_SERVICE_FQN, "sso-1").getServiceList().get(0);
      assertEquals(Map.of("Id", "sso-1", "Type", "cs.identity", "Product", "com.example.cis", "NodeId", "node-1",
            "Version", "2.0", "OwnerId", "sso-owner"), sso.getServiceInfo());
      assertEquals(List.of("https://sso.example.com:443/admin", "https://sso.example.com:443/sts"), urls(sso));

      SearchResult byUrl = find(ODataServiceUtil.ET_END_POINT_FQN, "https://sso.example.com:443/sts");
      ServiceInfo owner = byUrl.getServiceList().get(0);
      assertEquals(1, byUrl.getServiceList().size());
      assertEquals("sso-1", owner.getServiceInfo().get("Id"));
      assertEquals(Map.of("URL", "https://sso.example.com:443/sts", "type", "com.example.cis.cs.identity.sso",
            "Protocol", "wsTrust", "sslTrust", "[\"c3NvLWNlcnQtMQ==\",\"c3NvLWNlcnQtMg==\"]"),
            owner.getEndPointList().get(0).getEndpointAttr());

      // The data holds three services. An endpoint search with no key also gives three
      // ServiceInfo, one per endpoint hit: two for sso-1 and one for inventory-1.
      assertEquals(3, find(ODataServiceUtil.ET_SERVICE_FQN, null).getServiceList().size());
      assertEquals(3, find(ODataServiceUtil.ET_END_POINT_FQN, null).getServiceList().size());
      // A key with no match gives an empty list, not null.
      assertEquals(0, find(ODataServiceUtil.ET_SERVICE_FQN, "none").getServiceList().size());
   }

   @Test
   void managementNodeHasNoAdapter() throws Exception {
      Directory.useCore("management", Directory.url());
      // A management node has no adapter, so the core answers null rather than an empty result.
      assertNull(find(ODataServiceUtil.ET_SERVICE_FQN, null));
   }

   @Test
   void missingOrEmptyNodeTypeFileGivesACoreWithNoAdapter() throws Exception {
      Path empty = Files.createTempFile("deployment.node", ".type");
      empty.toFile().deleteOnExit();
      // Covers both an empty file and a sibling path that does not exist.
      for (Path file : List.of(empty, empty.resolveSibling(empty.getFileName() + ".missing"))) {
         Directory.useNodeTypeFile(file);
         assertNull(find(ODataServiceUtil.ET_SERVICE_FQN, null));
      }
   }

   @Test
   void endpointKeyGivesAPostgresJsonMatch() {
      List<UriParameter> keys = List.of(new UriParameterImpl().setName("URL").setText("https://h/x'y"));
      // The single quote in the key is doubled, so x'y becomes x''y inside the SQL literal.
      assertEquals("E.ENDPOINTS->>'URL'='https://h/x''y'", ODataServiceUtil.getPostgresSearchFilter(keys,
            EDM.getEntityType(ODataServiceUtil.ET_END_POINT_FQN)).toString());
   }

   @Test
   void infrastructureNodeReportsAFailingDirectory() throws Exception {
      // Port 1 makes the directory unreachable. The capitalized node type still selects the LDAP
      // adapter, since the search fails instead of answering null.
      Directory.useCore("Infrastructure", "ldap://localhost:1");
      LsException e = assertThrows(LsException.class, () -> find(ODataServiceUtil.ET_SERVICE_FQN, null));
      // The NamingException sits two causes below the thrown LsException.
      assertInstanceOf(NamingException.class, e.getCause().getCause());
   }
}
