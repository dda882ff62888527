package com.vmware.lookupsvc.lsadapter;

import java.util.HashMap;
import java.util.Map;

/**
 * One endpoint of a service registration, as a string map of its attributes.
 */
public class EndpointInfo {

   private final Map<String, String> endpointAttr = new HashMap<>();

   public void addEndpointAttr(String key, String value) {
      endpointAttr.put(key, value);
   }

   public Map<String, String> getEndpointAttr() {
      return endpointAttr;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof EndpointInfo && endpointAttr.equals(((EndpointInfo) other).endpointAttr);
   }

   /**
    * sslTrust is left out, so that endpoints differing only in the order of their sslTrust entries
    * hash alike and ServiceInfoUtils.areEqual goes on to compare them.
    */
   @Override
   public int hashCode() {
      Map<String, String> attrs = new HashMap<>(endpointAttr);
      attrs.remove("sslTrust");
      return attrs.hashCode();
   }
}
