/*
 * Holds one search's criteria as two string maps, service properties and endpoint attributes, each
 * filled one key at a time; adding a key again replaces its earlier value, and the getters return
 * the live maps.
 */
package com.vmware.lookupsvc.lsadapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Criteria of a search: service properties and endpoint attributes to match.
 */
public class SearchFilter {

   private final Map<String, String> serviceFilter = new HashMap<>();

   private final Map<String, String> endpointFilter = new HashMap<>();

   public void addServiceFilter(String key, String value) {
      serviceFilter.put(key, value);
   }

   public void addEndpointFilter(String key, String value) {
      endpointFilter.put(key, value);
   }

   public Map<String, String> getServiceFilter() {
      return serviceFilter;
   }

   public Map<String, String> getEndpointFilter() {
      return endpointFilter;
   }
}
