/*
 * Holds one service registration as a map of property names to string values plus an ordered list
 * of endpoints; adding a property key again overwrites it, and both getters return the live
 * collections, so an endpoint inserted through getEndPointList becomes part of the service.
 */
package com.vmware.lookupsvc.lsadapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One service registration: its properties as a string map, and its endpoints.
 */
public class ServiceInfo {

   private final Map<String, String> serviceInfo = new HashMap<>();

   private final List<EndpointInfo> endPointList = new ArrayList<>();

   public void addService(String key, String value) {
      serviceInfo.put(key, value);
   }

   public Map<String, String> getServiceInfo() {
      return serviceInfo;
   }

   public void addEndpoint(EndpointInfo endpoint) {
      endPointList.add(endpoint);
   }

   public List<EndpointInfo> getEndPointList() {
      return endPointList;
   }
}
