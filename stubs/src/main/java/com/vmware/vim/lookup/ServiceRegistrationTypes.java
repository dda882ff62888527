/*
 * Mirrors the lookup service's ServiceRegistrationTypes as data classes whose fields are set only
 * through builders. Each builder writes into one object made in its constructor, and create
 * returns that same object, so calls on a builder after create still change the value already
 * handed out. MutableBuilder and CommonBuilder reach the object through the protected spec field
 * and hold the setters that SetSpec, CreateSpec and Info share; Info.Builder adds service and site
 * ids. Aux properties go into a HashMap, so a repeated key replaces the earlier value, and
 * endpoints go into an ArrayList in insertion order. Getters return these collections themselves,
 * not copies.
 */
package com.vmware.vim.lookup;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lookup service's ServiceRegistrationTypes, which can't be had here: plain data
 * holders and their builders, with the members that lookupsvc.lsadapter.utils calls.
 */
public interface ServiceRegistrationTypes {

   class Filter {
      private String nodeId;
      private String serviceProduct;
      private String siteId;
      private String serviceType;
      private Boolean searchAllSsoDomains;
      private String endpointTrustAnchor;
      private String endpointType;
      private String endpointProtocol;

      public String getNodeId() {
         return nodeId;
      }

      public String getServiceProduct() {
         return serviceProduct;
      }

      public String getSiteId() {
         return siteId;
      }

      public String getServiceType() {
         return serviceType;
      }

      public Boolean getSearchAllSsoDomains() {
         return searchAllSsoDomains;
      }

      public String getEndpointTrustAnchor() {
         return endpointTrustAnchor;
      }

      public String getEndpointType() {
         return endpointType;
      }

      public String getEndpointProtocol() {
         return endpointProtocol;
      }

      public static class Builder {
         private final Filter filter = new Filter();

         public void setNodeId(String nodeId) {
            filter.nodeId = nodeId;
         }

         public void setServiceProduct(String serviceProduct) {
            filter.serviceProduct = serviceProduct;
         }

         public void setSiteId(String siteId) {
            filter.siteId = siteId;
         }

         public void setServiceType(String serviceType) {
            filter.serviceType = serviceType;
         }

         public void setSearchAllSsoDomains(Boolean searchAllSsoDomains) {
            filter.searchAllSsoDomains = searchAllSsoDomains;
         }

         public void setEndpointTrustAnchor(String endpointTrustAnchor) {
            filter.endpointTrustAnchor = endpointTrustAnchor;
         }

         public void setEndpointType(String endpointType) {
            filter.endpointType = endpointType;
         }

         public void setEndpointProtocol(String endpointProtocol) {
            filter.endpointProtocol = endpointProtocol;
         }

         public Filter create() {
            return filter;
         }
      }
   }

   class Endpoint {
      private String type;
      private String protocol;
      private URI url;
      private List<String> sslTrust;
      private final Map<String, String> auxProperties = new HashMap<>();

      public String getType() {
         return type;
      }

      public String getProtocol() {
         return protocol;
      }

      public URI getUrl() {
         return url;
      }

      public List<String> getSslTrust() {
         return sslTrust;
      }

      public Map<String, String> getAuxProperties() {
         return auxProperties;
      }

      public static class Builder {
         private final Endpoint endpoint = new Endpoint();

         public void setType(String type) {
            endpoint.type = type;
         }

         public void setProtocol(String protocol) {
            endpoint.protocol = protocol;
         }

         public void setUrl(URI url) {
            endpoint.url = url;
         }

         public void setSslTrust(List<String> sslTrust) {
            endpoint.sslTrust = sslTrust;
         }

         public void addAuxProperty(String key, String value) {
            endpoint.auxProperties.put(key, value);
         }

         public Endpoint create() {
            return endpoint;
         }
      }
   }

   class MutableServiceInfo {
      private String serviceVersion;
      private String serviceNameDefault;
      private String serviceNameResourceKey;
      private String serviceDescriptionDefault;
      private String serviceDescriptionResourceKey;
      private String vendorNameDefault;
      private String vendorNameResourceKey;
      private String vendorProductInfoDefault;
      private String vendorProductInfoResourceKey;
      private final Map<String, String> auxProperties = new HashMap<>();
      private final List<Endpoint> serviceEndpoints = new ArrayList<>();

      public String getServiceVersion() {
         return serviceVersion;
      }

      public String getServiceNameDefault() {
         return serviceNameDefault;
      }

      public String getServiceNameResourceKey() {
         return serviceNameResourceKey;
      }

      public String getServiceDescriptionDefault() {
         return serviceDescriptionDefault;
      }

      public String getServiceDescriptionResourceKey() {
         return serviceDescriptionResourceKey;
      }

      public String getVendorNameDefault() {
         return vendorNameDefault;
      }

      public String getVendorNameResourceKey() {
         return vendorNameResourceKey;
      }

      public String getVendorProductInfoDefault() {
         return vendorProductInfoDefault;
      }

      public String getVendorProductInfoResourceKey() {
         return vendorProductInfoResourceKey;
      }

      public Map<String, String> getAuxProperties() {
         return auxProperties;
      }

      public List<Endpoint> getServiceEndpoints() {
         return serviceEndpoints;
      }
   }

   class CommonServiceInfo extends MutableServiceInfo {
      private String ownerId;
      private String nodeId;
      private String serviceType;
      private String serviceProduct;

      public String getOwnerId() {
         return ownerId;
      }

      public String getNodeId() {
         return nodeId;
      }

      public String getServiceType() {
         return serviceType;
      }

      public String getServiceProduct() {
         return serviceProduct;
      }
   }

   class SetSpec extends MutableServiceInfo {
      public static class Builder extends MutableBuilder<SetSpec> {
         public Builder() {
            super(new SetSpec());
         }
      }
   }

   class CreateSpec extends CommonServiceInfo {
      public static class Builder extends CommonBuilder<CreateSpec> {
         public Builder() {
            super(new CreateSpec());
         }
      }
   }

   class Info extends CommonServiceInfo {
      private String serviceId;
      private String siteId;

      public String getServiceId() {
         return serviceId;
      }

      public String getSiteId() {
         return siteId;
      }

      public static class Builder extends CommonBuilder<Info> {
         public Builder() {
            super(new Info());
         }

         public void setServiceId(String serviceId) {
            spec.serviceId = serviceId;
         }

         public void setSiteId(String siteId) {
            spec.siteId = siteId;
         }
      }
   }

   /** The setters that every service builder shares. */
   class MutableBuilder<T extends MutableServiceInfo> {
      protected final T spec;

      protected MutableBuilder(T spec) {
         this.spec = spec;
      }

      public void setServiceVersion(String value) {
         ((MutableServiceInfo) spec).serviceVersion = value;
      }

      public void setServiceNameDefault(String value) {
         ((MutableServiceInfo) spec).serviceNameDefault = value;
      }

      public void setServiceNameResourceKey(String value) {
         ((MutableServiceInfo) spec).serviceNameResourceKey = value;
      }

      public void setServiceDescriptionDefault(String value) {
         ((MutableServiceInfo) spec).serviceDescriptionDefault = value;
      }

      public void setServiceDescriptionResourceKey(String value) {
         ((MutableServiceInfo) spec).serviceDescriptionResourceKey = value;
      }

      public void setVendorNameDefault(String value) {
         ((MutableServiceInfo) spec).vendorNameDefault = value;
      }

      public void setVendorNameResourceKey(String value) {
         ((MutableServiceInfo) spec).vendorNameResourceKey = value;
      }

      public void setVendorProductInfoDefault(String value) {
         ((MutableServiceInfo) spec).vendorProductInfoDefault = value;
      }

      public void setVendorProductInfoResourceKey(String value) {
         ((MutableServiceInfo) spec).vendorProductInfoResourceKey = value;
      }

      public void addAuxProperty(String key, String value) {
         spec.getAuxProperties().put(key, value);
      }

      public void addServiceEndpoint(Endpoint endpoint) {
         spec.getServiceEndpoints().add(endpoint);
      }

      public T create() {
         return spec;
      }
   }

   class CommonBuilder<T extends CommonServiceInfo> extends MutableBuilder<T> {
      protected CommonBuilder(T spec) {
         super(spec);
      }

      public void setOwnerId(String ownerId) {
         ((CommonServiceInfo) spec).ownerId = ownerId;
      }

      public void setNodeId(String nodeId) {
         ((CommonServiceInfo) spec).nodeId = nodeId;
      }

      public void setServiceType(String serviceType) {
         ((CommonServiceInfo) spec).serviceType = serviceType;
      }

      public void setServiceProduct(String serviceProduct) {
         ((CommonServiceInfo) spec).serviceProduct = serviceProduct;
      }
   }
}
