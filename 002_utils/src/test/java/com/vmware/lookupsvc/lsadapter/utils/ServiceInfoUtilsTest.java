/*
 * Checks ServiceInfoUtils: building a ServiceInfo from an id with properties, from a create spec
 * or from a set spec; two equality checks of different strictness; deep cloning; and compare,
 * which pairs the services of two lists by Id and sorts them into equal, changed, left-only and
 * right-only. The built services differ only in id, version and trust anchors, which keeps each
 * comparison to one difference.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.lookup.ServiceRegistrationTypes;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ServiceInfoUtilsTest {

   /**
    * Builds a service with one endpoint whose URL ends in the id and whose sslTrust holds the
    * given anchors as JSON array text, in the order given.
    */
   static ServiceInfo service(String id, String version, String... sslTrust) {
      Map<String, String> ep = new HashMap<>(Map.of("URL", "https://h/" + id, "type", "t"));
      ep.put("sslTrust", JsonUtils.arrayToJson(List.of(sslTrust)));
      return ServiceInfoUtils.createServiceInfo(id, Map.of("Version", version), List.of(ep));
   }

   static ServiceRegistrationTypes.Endpoint endpoint() {
      ServiceRegistrationTypes.Endpoint.Builder ep = new ServiceRegistrationTypes.Endpoint.Builder();
      ep.setType("com.example.sso");
      ep.setProtocol("wsTrust");
      ep.setUrl(URI.create("https://h:443/sts"));
      ep.setSslTrust(List.of("c1", "c2"));
      ep.addAuxProperty("region", "north");
      return ep.create();
   }

   @Test
   void createsFromIdPropertiesAndEndpoints() {
      ServiceInfo si = service("svc1", "1.0", "c1");
      // The id is stored under Id beside the given properties.
      assertEquals(Map.of("Id", "svc1", "Version", "1.0"), si.getServiceInfo());
      assertEquals("https://h/svc1", si.getEndPointList().get(0).getEndpointAttr().get("URL"));
      assertEquals("svc1", ServiceInfoUtils.getServiceId(si));
      assertEquals("1.0", ServiceInfoUtils.getProperty(si, "Version"));
      // A missing property throws instead of returning null.
      assertThrows(NoSuchElementException.class, () -> ServiceInfoUtils.getProperty(si, "Type"));
   }

   @Test
   void createsFromCreateSpec() {
      ServiceRegistrationTypes.CreateSpec.Builder b = new ServiceRegistrationTypes.CreateSpec.Builder();
      b.setNodeId("node1");
      b.setOwnerId("owner");
      b.setServiceProduct("com.example");
      b.setServiceType("sso");
      b.setServiceVersion("2.0");
      b.setServiceNameDefault("name");
      b.addAuxProperty("Version", "aux");
      b.addServiceEndpoint(endpoint());
      // A create spec carries no id, so the result below has no Id key.
      ServiceInfo si = ServiceInfoUtils.createServiceInfo(b.create());

      Map<String, String> props = si.getServiceInfo();
      assertEquals("node1", props.get("NodeId"));
      assertEquals("owner", props.get("OwnerId"));
      assertEquals("com.example", props.get("Product"));
      assertEquals("sso", props.get("Type"));
      assertEquals("name", props.get("serviceNameDefault"));
      // Aux properties come after the fixed keys and replace them.
      assertEquals("aux", props.get("Version"));
      assertFalse(props.containsKey("Id"));
      // The endpoint's type, protocol, URL and trust list become string attributes, the trust list
      // as JSON, and its aux property joins them.
      assertEquals(Map.of("type", "com.example.sso", "Protocol", "wsTrust", "URL", "https://h:443/sts",
            "sslTrust", "[\"c1\",\"c2\"]", "region", "north"), si.getEndPointList().get(0).getEndpointAttr());
   }

   @Test
   void createsFromSetSpecWithoutCreateOnlyKeys() {
      ServiceRegistrationTypes.SetSpec.Builder b = new ServiceRegistrationTypes.SetSpec.Builder();
      b.setServiceVersion("3.0");
      ServiceInfo si = ServiceInfoUtils.createServiceInfo(b.create());
      assertEquals("3.0", si.getServiceInfo().get("Version"));
      for (String key : List.of("Id", "NodeId", "OwnerId", "Product", "Type")) {
         assertFalse(si.getServiceInfo().containsKey(key), key);
      }
      // No endpoints were set, so the endpoint list is empty rather than null.
      assertTrue(si.getEndPointList().isEmpty());
   }

   @Test
   void areEqualIgnoresOrderSiteAndEmptyValuesButExactlySameDoesNot() {
      ServiceInfo left = service("svc1", "1.0", "c1", "c2");
      ServiceInfo right = service("svc1", "1.0", "c2", "c1");
      right.addService("SiteId", "site");
      // areEqual ignores anchor order and the extra SiteId, while exactlySame sees both
      // differences.
      assertTrue(ServiceInfoUtils.areEqual(left, right));
      assertFalse(ServiceInfoUtils.exactlySame(left, right));

      left.addService("Type", null);
      right.addService("Type", "");
      // A null and an empty value count as equal.
      assertTrue(ServiceInfoUtils.areEqual(left, right));
      right.addService("Product", "");
      // But an empty value against an absent key does not: left has no Product.
      assertFalse(ServiceInfoUtils.areEqual(left, right));

      // Different anchor sets, c1 against c3, make the services unequal.
      assertFalse(ServiceInfoUtils.areEqual(service("svc1", "1.0", "c1"), service("svc1", "1.0", "c3")));
      assertFalse(ServiceInfoUtils.areEqual(service("svc1", "1.0", "c1"), null));
      // Two nulls are exactly the same, while areEqual refuses a service against null.
      assertTrue(ServiceInfoUtils.exactlySame(null, null));
   }

   @Test
   void endpointOrderDoesNotMatterToAreEqual() {
      ServiceInfo left = service("svc1", "1.0");
      ServiceInfo right = service("svc1", "1.0");
      EndpointInfo second = new EndpointInfo();
      second.addEndpointAttr("URL", "https://h/second");
      left.addEndpoint(second);
      // The second endpoint goes last on the left and first on the right, inserted through the
      // live endpoint list.
      right.getEndPointList().add(0, second);
      assertTrue(ServiceInfoUtils.areEqual(left, right));
      // Only the order differs, which areEqual ignores and exactlySame does not.
      assertFalse(ServiceInfoUtils.exactlySame(left, right));
   }

   @Test
   void cloneCopiesMapsAndEndpoints() {
      ServiceInfo si = service("svc1", "1.0", "c1");
      ServiceInfo copy = ServiceInfoUtils.clone(si);
      assertTrue(ServiceInfoUtils.exactlySame(si, copy));
      // The copy holds new endpoint objects and maps, so the changes to the copy below leave the
      // original's URL and Version as they were.
      assertNotSame(si.getEndPointList().get(0), copy.getEndPointList().get(0));
      copy.getEndPointList().get(0).addEndpointAttr("URL", "changed");
      copy.addService("Version", "2.0");
      assertEquals("https://h/svc1", si.getEndPointList().get(0).getEndpointAttr().get("URL"));
      assertEquals("1.0", si.getServiceInfo().get("Version"));
   }

   @Test
   void compareSortsEqualChangedLeftOnlyAndRightOnly() {
      ServiceInfo same = service("same", "1");
      ServiceInfo oldVersion = service("changed", "1");
      ServiceInfo newVersion = service("changed", "2");
      ServiceInfo gone = service("gone", "1");
      ServiceInfo added = service("added", "1");

      // Services pair by Id: same matches the separate copy on the right, changed differs in
      // Version, gone exists only on the left and added only on the right.
      ComparisonUtils.ComparisonResult<ServiceInfo> r = ServiceInfoUtils.compare(
            List.of(same, oldVersion, gone), List.of(added, newVersion, service("same", "1")));
      // ServiceInfo has no equals of its own, so these lists compare by identity, which shows that
      // equalObjects keeps the left instance.
      assertEquals(List.of(same), List.copyOf(r.equalObjects));
      assertEquals(List.of(gone), List.copyOf(r.leftOnlyObjects));
      assertEquals(List.of(added), List.copyOf(r.rightOnlyObjects));
      ComparisonUtils.ComparisonResult.Change<ServiceInfo> change = r.changedObjects.iterator().next();
      // A change keeps the left service as left and the right one as right.
      assertSame(oldVersion, change.left);
      assertSame(newVersion, change.right);
      assertEquals(1, r.changedObjects.size());

      // A null left list is treated as empty, so every right service is right-only.
      ComparisonUtils.ComparisonResult<ServiceInfo> empty = ServiceInfoUtils.compare(null, List.of(added));
      assertTrue(empty.leftOnlyObjects.isEmpty());
      assertEquals(List.of(added), List.copyOf(empty.rightOnlyObjects));
      // A service without an Id can't be paired and makes compare throw.
      assertThrows(NoSuchElementException.class,
            () -> ServiceInfoUtils.compare(List.of(new ServiceInfo()), List.of(added)));
   }
}
