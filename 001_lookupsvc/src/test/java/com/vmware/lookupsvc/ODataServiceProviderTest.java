/*
 * Runs OData URLs through ODataServiceProviderImpl.list against the shipped directory data and
 * checks the returned text, parsed as JSON except for $metadata. Before each test the core is
 * reset to an embedded node on the shared directory. Some tests then switch the node type or point
 * the core at an unreachable URL. The helper list expects exactly one answer from the callback.
 */
package com.vmware.lookupsvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.lookupsvc.odata.handler.impl.QueryHandlerImpl;
import com.vmware.lookupsvc.vapi.impl.ODataServiceProviderImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The OData queries, through ODataServiceProviderImpl.list as the vAPI host calls it. */
class ODataServiceProviderTest {

   /**
    * The key in STS is percent-encoded, so its slashes and colons stay inside the key instead of
    * splitting the path.
    */
   static final String BASE = "https://localhost/lookupservice/LookupService.svc/";
   static final String STS = "Endpoints('https%3A%2F%2Fsso.example.com%3A443%2Fsts')";

   @BeforeEach
   void embeddedNode() throws Exception {
      Directory.useCore("embedded", Directory.url());
   }

   static String list(OdataServiceTypes.FilterSpec filter) {
      List<String> answers = new ArrayList<>();
      // The answer is checked right after list returns, so the assertion also shows that list
      // answers exactly once and before it returns.
      new ODataServiceProviderImpl().list(filter, response -> answers.add(response.getOdataResponse()));
      assertEquals(1, answers.size());
      return answers.get(0);
   }

   static JSONObject query(String path) {
      OdataServiceTypes.FilterSpec filter = new OdataServiceTypes.FilterSpec();
      filter.setOdataQuery(BASE + path);
      return new JSONObject(list(filter));
   }

   /** The sorted values at a JSON pointer, such as /Service/Id, in each object of the array. */
   static List<String> values(JSONArray array, String pointer) {
      List<String> values = new ArrayList<>();
      array.forEach(o -> values.add(String.valueOf(((JSONObject) o).query(pointer))));
      // A null comparator sorts in natural String order.
      values.sort(null);
      return values;
   }

   @Test
   void metadataAndServiceDocument() {
      OdataServiceTypes.FilterSpec filter = new OdataServiceTypes.FilterSpec();
      filter.setOdataQuery(BASE + "$metadata");
      String metadata = list(filter);
      assertTrue(metadata.contains("<EntityType Name=\"Service\">"), metadata);
      assertTrue(metadata.contains("<EntitySet Name=\"Endpoints\" EntityType=\"LookupService.Endpoint\">"), metadata);
      // The service document lists one object per entity set, and name holds the set's name.
      assertEquals(List.of("Endpoints", "Services"), values(query("").getJSONArray("value"), "/name"));
   }

   @Test
   void readsCollections() {
      assertEquals(List.of("health-1", "inventory-1", "sso-1"), values(query("Services").getJSONArray("value"), "/Id"));
      assertEquals(List.of("https://inventory.example.com:443/api", "https://sso.example.com:443/admin",
            "https://sso.example.com:443/sts"), values(query("Endpoints").getJSONArray("value"), "/URL"));
   }

   @Test
   void readsOneByKey() {
      JSONObject sso = query("Services('sso-1')");
      assertEquals("2.0", sso.get("Version"));
      assertEquals("cs.identity", sso.get("Type"));
      JSONObject sts = query(STS);
      assertEquals("wsTrust", sts.get("Protocol"));
      assertEquals("[\"c3NvLWNlcnQtMQ==\",\"c3NvLWNlcnQtMg==\"]", sts.get("sslTrust"));
      // An unknown key gives an error object in the answer text, not an exception from list.
      assertEquals("Entity for requested key doesn't exist",
            query("Services('none')").getJSONObject("error").get("message"));
   }

   @Test
   void navigatesBetweenServicesAndEndpoints() {
      assertEquals(List.of("https://sso.example.com:443/admin", "https://sso.example.com:443/sts"),
            values(query("Services('sso-1')/Endpoints").getJSONArray("value"), "/URL"));
      assertEquals("sso-1", query(STS + "/Service").get("Id"));
   }

   @Test
   void expandsRelatedEntities() {
      JSONArray services = query("Services?$expand=Endpoints").getJSONArray("value");
      List<Integer> counts = new ArrayList<>();
      services.forEach(s -> counts.add(((JSONObject) s).getJSONArray("Endpoints").length()));
      counts.sort(null);
      // Sorted counts: health-1 has no endpoints, inventory-1 has one, and sso-1 has two.
      assertEquals(List.of(0, 1, 2), counts);
      assertEquals(1, query("Services('inventory-1')?$expand=*").getJSONArray("Endpoints").length());
      // Expanding a service with no endpoints gives an empty array, while navigating to its
      // Endpoints gives the error below.
      assertEquals(0, query("Services('health-1')?$expand=Endpoints").getJSONArray("Endpoints").length());
      assertEquals("Entity for requested navigation property doesn't exist",
            query("Services('health-1')/Endpoints").getJSONObject("error").get("message"));
      assertEquals("sso-1", query(STS + "?$expand=Service").getJSONObject("Service").get("Id"));
      JSONArray endpoints = query("Endpoints?$expand=*").getJSONArray("value");
      // sso-1 appears twice because both of its endpoints expand to it.
      assertEquals(List.of("inventory-1", "sso-1", "sso-1"), values(endpoints, "/Service/Id"));
   }

   @Test
   void managementNodeFindsNothing() throws Exception {
      Directory.useCore("management", Directory.url());
      assertEquals(0, query("Services").getJSONArray("value").length());
      assertEquals(0, query("Endpoints").getJSONArray("value").length());
      // On a management node even a key lookup answers the missing-key error.
      assertEquals("Entity for requested key doesn't exist", query(STS).getJSONObject("error").get("message"));
   }

   @Test
   void noQueryTextIsAnswered() {
      // A null filter and a filter with no query text give the same error text.
      assertEquals(QueryHandlerImpl.NO_QUERY_ERROR, list(null));
      assertEquals(QueryHandlerImpl.NO_QUERY_ERROR, list(new OdataServiceTypes.FilterSpec()));
   }

   @Test
   void failingDirectoryGivesAServerError() throws Exception {
      Directory.useCore("embedded", "ldap://localhost:1");
      // Port 1 makes the directory unreachable, and the query answers an error object.
      assertEquals("Failed to get service Info", query("Services").getJSONObject("error").get("message"));
   }
}
