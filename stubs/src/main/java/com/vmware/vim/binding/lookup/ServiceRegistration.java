/*
 * Mirrors the lookup service's ServiceRegistration binding types as plain fields with no checks,
 * and arrays are stored and returned as given. MutableServiceInfo holds the shared service fields,
 * CommonServiceInfo adds owner, node and service type, and Info adds service and site ids, while
 * SetSpec and CreateSpec add nothing. Attribute, ServiceType and EndpointType are fixed when they
 * are constructed. Filter has setters for every field but getters for only some of them. Endpoint
 * attributes can be set only through the public endpointAttributes field.
 */
package com.vmware.vim.binding.lookup;

import java.net.URI;

/**
 * Stand-in for the lookup service's ServiceRegistration binding types, which can't be had here:
 * plain data holders with the members that lookupsvc.lsadapter.utils calls.
 */
public interface ServiceRegistration {

   class Attribute {
      private final String key;
      private final String value;

      public Attribute(String key, String value) {
         this.key = key;
         this.value = value;
      }

      public String getKey() {
         return key;
      }

      public String getValue() {
         return value;
      }
   }

   class ServiceType {
      private final String product;
      private final String type;

      public ServiceType(String product, String type) {
         this.product = product;
         this.type = type;
      }

      public String getProduct() {
         return product;
      }

      public String getType() {
         return type;
      }
   }

   class EndpointType {
      private final String protocol;
      private final String type;

      public EndpointType(String protocol, String type) {
         this.protocol = protocol;
         this.type = type;
      }

      public String getProtocol() {
         return protocol;
      }

      public String getType() {
         return type;
      }
   }

   class Endpoint {
      public Attribute[] endpointAttributes;
      private EndpointType endpointType;
      private String[] sslTrust;
      private URI url;

      public Attribute[] getEndpointAttributes() {
         return endpointAttributes;
      }

      public EndpointType getEndpointType() {
         return endpointType;
      }

      public void setEndpointType(EndpointType endpointType) {
         this.endpointType = endpointType;
      }

      public String[] getSslTrust() {
         return sslTrust;
      }

      public void setSslTrust(String[] sslTrust) {
         this.sslTrust = sslTrust;
      }

      public URI getUrl() {
         return url;
      }

      public void setUrl(URI url) {
         this.url = url;
      }
   }

   class Filter {
      private ServiceType serviceType;
      private EndpointType endpointType;
      private String nodeId;
      private String siteId;
      private String endpointTrustAnchor;

      public ServiceType getServiceType() {
         return serviceType;
      }

      public void setServiceType(ServiceType serviceType) {
         this.serviceType = serviceType;
      }

      public void setEndpointType(EndpointType endpointType) {
         this.endpointType = endpointType;
      }

      public void setNodeId(String nodeId) {
         this.nodeId = nodeId;
      }

      public void setSiteId(String siteId) {
         this.siteId = siteId;
      }

      public String getEndpointTrustAnchor() {
         return endpointTrustAnchor;
      }

      public void setEndpointTrustAnchor(String endpointTrustAnchor) {
         this.endpointTrustAnchor = endpointTrustAnchor;
      }
   }

   class MutableServiceInfo {
      public Attribute[] serviceAttributes;
      private Endpoint[] serviceEndpoints;
      private String serviceVersion;
      private String serviceNameDefault;
      private String serviceNameResourceKey;
      private String serviceDescriptionDefault;
      private String serviceDescriptionResourceKey;
      private String vendorNameDefault;
      private String vendorNameResourceKey;
      private String vendorProductInfoDefault;
      private String vendorProductInfoResourceKey;

      public Attribute[] getServiceAttributes() {
         return serviceAttributes;
      }

      public void setServiceAttributes(Attribute[] serviceAttributes) {
         this.serviceAttributes = serviceAttributes;
      }

      public Endpoint[] getServiceEndpoints() {
         return serviceEndpoints;
      }

      public void setServiceEndpoints(Endpoint[] serviceEndpoints) {
         this.serviceEndpoints = serviceEndpoints;
      }

      public String getServiceVersion() {
         return serviceVersion;
      }

      public void setServiceVersion(String serviceVersion) {
         this.serviceVersion = serviceVersion;
      }

      public String getServiceNameDefault() {
         return serviceNameDefault;
      }

      public void setServiceNameDefault(String serviceNameDefault) {
         this.serviceNameDefault = serviceNameDefault;
      }

      public String getServiceNameResourceKey() {
         return serviceNameResourceKey;
      }

      public void setServiceNameResourceKey(String serviceNameResourceKey) {
         this.serviceNameResourceKey = serviceNameResourceKey;
      }

      public String getServiceDescriptionDefault() {
         return serviceDescriptionDefault;
      }

      public void setServiceDescriptionDefault(String serviceDescriptionDefault) {
         this.serviceDescriptionDefault = serviceDescriptionDefault;
      }

      public String getServiceDescriptionResourceKey() {
         return serviceDescriptionResourceKey;
      }

      public void setServiceDescriptionResourceKey(String serviceDescriptionResourceKey) {
         this.serviceDescriptionResourceKey = serviceDescriptionResourceKey;
      }

      public String getVendorNameDefault() {
         return vendorNameDefault;
      }

      public void setVendorNameDefault(String vendorNameDefault) {
         this.vendorNameDefault = vendorNameDefault;
      }

      public String getVendorNameResourceKey() {
         return vendorNameResourceKey;
      }

      public void setVendorNameResourceKey(String vendorNameResourceKey) {
         this.vendorNameResourceKey = vendorNameResourceKey;
      }

      public String getVendorProductInfoDefault() {
         return vendorProductInfoDefault;
      }

      public void setVendorProductInfoDefault(String vendorProductInfoDefault) {
         this.vendorProductInfoDefault = vendorProductInfoDefault;
      }

      public String getVendorProductInfoResourceKey() {
         return vendorProductInfoResourceKey;
      }

      public void setVendorProductInfoResourceKey(String vendorProductInfoResourceKey) {
         this.vendorProductInfoResourceKey = vendorProductInfoResourceKey;
      }
   }

   class SetSpec extends MutableServiceInfo {
   }

   class CommonServiceInfo extends MutableServiceInfo {
      private String ownerId;
      private String nodeId;
      private ServiceType serviceType;

      public String getOwnerId() {
         return ownerId;
      }

      public void setOwnerId(String ownerId) {
         this.ownerId = ownerId;
      }

      public String getNodeId() {
         return nodeId;
      }

      public void setNodeId(String nodeId) {
         this.nodeId = nodeId;
      }

      public ServiceType getServiceType() {
         return serviceType;
      }

      public void setServiceType(ServiceType serviceType) {
         this.serviceType = serviceType;
      }
   }

   class CreateSpec extends CommonServiceInfo {
   }

   class Info extends CommonServiceInfo {
      private String serviceId;
      private String siteId;

      public String getServiceId() {
         return serviceId;
      }

      public void setServiceId(String serviceId) {
         this.serviceId = serviceId;
      }

      public String getSiteId() {
         return siteId;
      }

      public void setSiteId(String siteId) {
         this.siteId = siteId;
      }
   }
}
