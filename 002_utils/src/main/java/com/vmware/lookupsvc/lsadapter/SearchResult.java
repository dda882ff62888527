/*
 * Gathers found services in insertion order; the getter returns the live list, so changes made
 * through it stick.
 */
package com.vmware.lookupsvc.lsadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The services that a search found.
 */
public class SearchResult {

   private final List<ServiceInfo> serviceList = new ArrayList<>();

   public void addServiceInfo(ServiceInfo serviceInfo) {
      serviceList.add(serviceInfo);
   }

   public List<ServiceInfo> getServiceList() {
      return serviceList;
   }
}
