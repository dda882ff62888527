/*
 * Checks the four converters between the adapter's string-map model (SearchFilter, SearchResult,
 * ServiceInfo) and the lookup binding types. The shared service mixes fixed keys with one extra
 * service property and one extra endpoint attribute, so each test can see which keys become typed
 * fields and which become attributes or aux properties. Null or incomplete input is checked
 * separately: some builders return null or empty results, others throw LsException.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.lookup.ServiceRegistrationTypes;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FactoriesTest {

   /**
    * Fixed keys such as NodeId and Version sit beside the extra property color; the endpoint
    * carries its trust anchors as the JSON array text ["c1"] and the extra attribute region.
    */
   static ServiceInfo service() {
      return ServiceInfoUtils.createServiceInfo("svc1",
            Map.of("NodeId", "node1", "OwnerId", "owner", "Product", "com.example", "Type", "sso",
                  "SiteId", "site", "Version", "1.0", "color", "blue"),
            List.of(Map.of("URL", "https://h:443/sts", "Protocol", "wsTrust", "type", "sts",
                  "sslTrust", "[\"c1\"]", "region", "north")));
   }

   @Test
   void searchFilterFromLookupFilter() {
      ServiceRegistrationTypes.Filter.Builder b = new ServiceRegistrationTypes.Filter.Builder();
      b.setNodeId("node1");
      // A blank product is dropped: the expected service filter below has no Product key.
      b.setServiceProduct(" ");
      b.setServiceType("sso");
      b.setSearchAllSsoDomains(false);
      b.setEndpointTrustAnchor("c1");
      b.setEndpointType("sts");
      b.setEndpointProtocol("wsTrust");
      // Expected mapping: node id to NodeId, service type to Type, the boolean false to the text
      // "false", and the endpoint trust anchor, type and protocol to sslTrust, type and Protocol.
      SearchFilter sf = SearchFilterFactory.createSearchFilter(b.create());
      assertEquals(Map.of("NodeId", "node1", "Type", "sso", "searchAllSsoDomains", "false"), sf.getServiceFilter());
      assertEquals(Map.of("sslTrust", "c1", "type", "sts", "Protocol", "wsTrust"), sf.getEndpointFilter());
      // A null lookup filter yields an empty filter rather than an exception.
      assertTrue(SearchFilterFactory.createSearchFilter(null).getServiceFilter().isEmpty());
   }

   @Test
   void searchResultFromRegistrationInfo() {
      ServiceRegistration.Info info = new ServiceRegistration.Info();
      info.setServiceId("svc1");
      info.setNodeId("node1");
      info.setServiceType(new ServiceRegistration.ServiceType("com.example", "sso"));
      info.setServiceAttributes(new ServiceRegistration.Attribute[] {new ServiceRegistration.Attribute("color", "blue")});
      ServiceRegistration.Endpoint ep = new ServiceRegistration.Endpoint();
      ep.setEndpointType(new ServiceRegistration.EndpointType("wsTrust", "sts"));
      ep.setSslTrust(new String[] {"c1", "c2"});
      ep.setUrl(URI.create("https://h:443/sts"));
      info.setServiceEndpoints(new ServiceRegistration.Endpoint[] {ep});

      // The service id lands under Id, the type's product under Product, each attribute under its
      // own key, and the two trust anchors join into the JSON text ["c1","c2"] with no spaces; a
      // null array below gives an empty result.
      SearchResult result = SearchResultInfoFactory.buildSearchResult(new ServiceRegistration.Info[] {info});
      ServiceInfo si = result.getServiceList().get(0);
      assertEquals("svc1", si.getServiceInfo().get("Id"));
      assertEquals("com.example", si.getServiceInfo().get("Product"));
      assertEquals("blue", si.getServiceInfo().get("color"));
      assertEquals(Map.of("Protocol", "wsTrust", "type", "sts", "sslTrust", "[\"c1\",\"c2\"]",
            "URL", "https://h:443/sts"), si.getEndPointList().get(0).getEndpointAttr());
      assertTrue(SearchResultInfoFactory.buildSearchResult(null).getServiceList().isEmpty());
   }

   @Test
   void bindingSpecsFromServiceInfo() throws LsException {
      ServiceRegistration.CreateSpec create = ServiceRegistrationTypesFactory.buildCreateSpec(service());
      assertEquals("node1", create.getNodeId());
      assertEquals("com.example", create.getServiceType().getProduct());
      assertEquals("1.0", create.getServiceVersion());
      // Only color becomes a service attribute, here and in the set spec below: keys with their
      // own fields, such as Id, NodeId and Version, are not repeated as attributes.
      assertEquals(1, create.getServiceAttributes().length);
      assertEquals("color", create.getServiceAttributes()[0].getKey());
      ServiceRegistration.Endpoint ep = create.getServiceEndpoints()[0];
      assertEquals(URI.create("https://h:443/sts"), ep.getUrl());
      // The sslTrust JSON text is decoded back into a string array, and region, not URL or type,
      // is the first endpoint attribute.
      assertArrayEquals(new String[] {"c1"}, ep.getSslTrust());
      assertEquals("sts", ep.getEndpointType().getType());
      assertEquals("region", ep.getEndpointAttributes()[0].getKey());

      ServiceRegistration.SetSpec set = ServiceRegistrationTypesFactory.buildSetSpec(service());
      assertEquals("color", set.getServiceAttributes()[0].getKey());
      assertEquals(1, set.getServiceAttributes().length);

      SearchFilter sf = new SearchFilter();
      sf.addServiceFilter("Type", "sso");
      sf.addEndpointFilter("sslTrust", "[\"c1\"]");
      // A Type-only filter gives a service type with a null product, and the trust anchor passes
      // through as raw JSON text, not decoded as in the create spec.
      ServiceRegistration.Filter filter = ServiceRegistrationTypesFactory.buildFilterSpec(sf);
      assertEquals("sso", filter.getServiceType().getType());
      assertNull(filter.getServiceType().getProduct());
      assertEquals("[\"c1\"]", filter.getEndpointTrustAnchor());
      // A null endpoint gives null here, unlike createEndpoint further down, which throws.
      assertNull(ServiceRegistrationTypesFactory.buildEndpoint(null));
   }

   @Test
   void bindingSpecsRefuseMissingData() {
      assertThrows(LsException.class, () -> ServiceRegistrationTypesFactory.buildSetSpec(null));
      assertThrows(LsException.class, () -> ServiceRegistrationTypesFactory.buildCreateSpec(null));
      // An empty service fails to convert, and so, at the next check, does one that has an Id but
      // no endpoints.
      assertThrows(LsException.class, () -> ServiceRegistrationTypesFactory.buildCreateSpec(new ServiceInfo()));
      ServiceInfo noEndpoints = new ServiceInfo();
      noEndpoints.addService("Id", "svc1");
      assertThrows(LsException.class, () -> ServiceRegistrationTypesFactory.buildCreateSpec(noEndpoints));
      EndpointInfo badUrl = new EndpointInfo();
      badUrl.addEndpointAttr("URL", "not a uri");
      // The spaces make the text an invalid URI, and that parse failure comes out as LsException.
      assertThrows(LsException.class, () -> ServiceRegistrationTypesFactory.buildEndpoint(badUrl));
   }

   @Test
   void lookupInfoFromServiceInfo() throws LsException {
      ServiceRegistrationTypes.Info info = ServiceRegistrationTypesInfoFactory.createInfo(service());
      assertEquals("svc1", info.getServiceId());
      assertEquals("site", info.getSiteId());
      assertEquals("sso", info.getServiceType());
      assertEquals("1.0", info.getServiceVersion());
      // Only the extra property color reaches the aux properties; the typed fields take the fixed
      // keys.
      assertEquals(Map.of("color", "blue"), info.getAuxProperties());
      ServiceRegistrationTypes.Endpoint ep = info.getServiceEndpoints().get(0);
      assertEquals(URI.create("https://h:443/sts"), ep.getUrl());
      // The JSON trust text becomes a list, and region alone is left as an endpoint aux property.
      assertEquals(List.of("c1"), ep.getSslTrust());
      assertEquals("wsTrust", ep.getProtocol());
      assertEquals(Map.of("region", "north"), ep.getAuxProperties());
      // An endpoint with no URL key converts with a null URL, whereas the test below shows that a
      // URL key holding null is refused.
      assertNull(ServiceRegistrationTypesInfoFactory.createEndpoint(new EndpointInfo()).getUrl());
   }

   @Test
   void lookupInfoRefusesMissingData() {
      // Null or empty services and a null endpoint are all refused with LsException.
      assertThrows(LsException.class, () -> ServiceRegistrationTypesInfoFactory.createInfo(null));
      assertThrows(LsException.class, () -> ServiceRegistrationTypesInfoFactory.createInfo(new ServiceInfo()));
      assertThrows(LsException.class, () -> ServiceRegistrationTypesInfoFactory.createEndpoint(null));
      EndpointInfo nullUrl = new EndpointInfo();
      nullUrl.addEndpointAttr("URL", null);
      assertThrows(LsException.class, () -> ServiceRegistrationTypesInfoFactory.createEndpoint(nullUrl));
      EndpointInfo badUrl = new EndpointInfo();
      badUrl.addEndpointAttr("URL", "not a uri");
      assertThrows(LsException.class, () -> ServiceRegistrationTypesInfoFactory.createEndpoint(badUrl));
   }
}
