/*
 * Turns adapter ServiceInfo, EndpointInfo and SearchFilter objects into ServiceRegistration
 * binding types: endpoints, create and set specs, and search filters. Each builder works on a
 * HashMap copy, removes every key it maps to a dedicated field, and sends whatever is left as
 * generic attributes, so the removals must come before the leftovers are collected.
 * buildCreateSpec goes through setCommonServiceInfoFields, which takes owner, node and service
 * type and then delegates to setMutableServiceInfoFields. buildSetSpec drops those keys up front
 * and calls setMutableServiceInfoFields directly. Endpoint sslTrust values arrive as JSON strings
 * and are parsed into arrays.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceRegistrationTypesFactory {

   private static final Logger logger = LoggerFactory.getLogger(ServiceRegistrationTypesFactory.class);

   public static ServiceRegistration.Endpoint buildEndpoint(EndpointInfo endpointInfo) throws LsException {
      // A null input logs a warning and returns null instead of throwing, so a null list entry
      // becomes a null slot in the endpoint array built in setMutableServiceInfoFields.
      ServiceRegistration.Endpoint result = new ServiceRegistration.Endpoint();
      if (endpointInfo == null) {
         logger.warn("EndpointInfo object is null.");
         return null;
      }

      Map<String, String> endpointAttr = new HashMap<>(endpointInfo.getEndpointAttr());
      // The endpoint type is built when either key is present; the missing half is passed as null
      // because remove returns null for an absent key. Example: {"Protocol":"p"} gives
      // EndpointType("p", null).
      if (endpointAttr.containsKey("Protocol") ||
          endpointAttr.containsKey("type")) {
         result.setEndpointType(new ServiceRegistration.EndpointType(endpointAttr.remove("Protocol"),
                                                 endpointAttr.remove("type")));
      }

      if (endpointAttr.containsKey("sslTrust")) {
         List<String> sslTrust = JsonUtils.jsonToFlatArray(endpointAttr.remove("sslTrust"));
         result.setSslTrust(sslTrust.toArray(new String[sslTrust.size()]));
      }

      if (endpointAttr.containsKey("URL")) {
         try {
            // An unparsable URL becomes an LsException; the URISyntaxException is not attached as
            // the cause.
            result.setUrl(new URI(endpointAttr.remove("URL")));
         } catch (URISyntaxException e) {
            logger.error("Failed to create Endpoint object: service url is not valid URI");
            throw new LsException("Failed to create Endpoint object. Service url is not valid URI.");
         }
      }

      // Only keys not consumed above remain here. Example: {"type":"t","URL":"u","x":"1"} yields a
      // single attribute x=1. The attribute order follows HashMap iteration.
      if (endpointAttr.size() > 0) {
         result.endpointAttributes = new ServiceRegistration.Attribute[endpointAttr.size()];
         int i = 0;
         for (Map.Entry<String, String> attr : endpointAttr.entrySet()) {
            result.endpointAttributes[i++] = new ServiceRegistration.Attribute(attr.getKey(), attr.getValue());
         }
      }

      return result;
   }

   /**
    * Removes keys from serviceInfo, so callers pass their own copy. endpointInfo is dereferenced
    * and must not be null.
    */
   private static void setMutableServiceInfoFields(ServiceRegistration.MutableServiceInfo result,
         Map<String, String> serviceInfo, List<EndpointInfo> endpointInfo) throws LsException {
      result.setServiceVersion(serviceInfo.remove("Version"));
      result.setServiceNameDefault(serviceInfo.remove("serviceNameDefault"));
      result.setServiceNameResourceKey(serviceInfo.remove("serviceNameResourceKey"));
      result.setServiceDescriptionDefault(serviceInfo.remove("serviceDescriptionDefault"));
      result.setServiceDescriptionResourceKey(serviceInfo.remove("serviceDescriptionResourceKey"));
      result.setVendorNameDefault(serviceInfo.remove("vendorNameDefault"));
      result.setVendorNameResourceKey(serviceInfo.remove("vendorNameResourceKey"));
      result.setVendorProductInfoDefault(serviceInfo.remove("vendorProductInfoDefault"));
      result.setVendorProductInfoResourceKey(serviceInfo.remove("vendorProductInfoResourceKey"));

      //Set all user defined properties at the end
      if (serviceInfo.size() > 0) {
         // The array is sized from the entries left after the removals above and is then filled by
         // index through the public field.
         result.setServiceAttributes(new ServiceRegistration.Attribute[serviceInfo.size()]);

         int i = 0;
         for (Map.Entry<String, String> attr : serviceInfo.entrySet()) {
            result.serviceAttributes[i++] = new ServiceRegistration.Attribute(attr.getKey(), attr.getValue());
         }
      }

      // An empty list leaves the endpoints unset; any LsException from buildEndpoint propagates
      // out of the spec builder.
      if (!endpointInfo.isEmpty()) {
         List<ServiceRegistration.Endpoint> serviceEndpoints = new ArrayList<>();
         for (EndpointInfo endpoint : endpointInfo) {
            serviceEndpoints.add(buildEndpoint(endpoint));
         }

         result.setServiceEndpoints(serviceEndpoints.toArray(
               new ServiceRegistration.Endpoint[serviceEndpoints.size()]));
      }
   }

   /**
    * OwnerId, NodeId, Product and Type are removed before delegating so they are not sent again as
    * attributes. A ServiceType is always set, with null for any missing part.
    */
   private static void setCommonServiceInfoFields(ServiceRegistration.CommonServiceInfo result,
         Map<String, String> serviceInfo, List<EndpointInfo> endpointInfo)
         throws LsException {
      result.setOwnerId(serviceInfo.remove("OwnerId"));
      result.setNodeId(serviceInfo.remove("NodeId"));
      result.setServiceType(new ServiceRegistration.ServiceType(serviceInfo.remove("Product"),
                                            serviceInfo.remove("Type")));

      setMutableServiceInfoFields(result, serviceInfo, endpointInfo);
   }

   /**
    * A null SearchFilter yields an empty Filter. Values are read with get, so the filter maps are
    * not changed, and keys other than those checked are ignored. Example: a service filter
    * {"Type":"t"} gives ServiceType(null, "t").
    */
   public static ServiceRegistration.Filter buildFilterSpec(SearchFilter searchParams) {
      ServiceRegistration.Filter result = new ServiceRegistration.Filter();
      if (searchParams == null) {
         return result;
      }

      Map<String, String> serviceFilter = searchParams.getServiceFilter();
      if (serviceFilter != null) {
         if (serviceFilter.containsKey("Type") ||
             serviceFilter.containsKey("Product")) {
            result.setServiceType(new ServiceRegistration.ServiceType(serviceFilter.get("Product"),
                                                  serviceFilter.get("Type")));
         }
         if (serviceFilter.containsKey("NodeId")) {
            result.setNodeId(serviceFilter.get("NodeId"));
         }
         if (serviceFilter.containsKey("SiteId")) {
            result.setSiteId(serviceFilter.get("SiteId"));
         }
      }

      Map<String, String> endpointFilter = searchParams.getEndpointFilter();
      if (endpointFilter != null) {
         if (endpointFilter.containsKey("Protocol") ||
             endpointFilter.containsKey("type")) {
            result.setEndpointType(new ServiceRegistration.EndpointType(endpointFilter.get("Protocol"),
                                                    endpointFilter.get("type")));
         }
         if (endpointFilter.containsKey("sslTrust")) {
            // The sslTrust value is passed as the raw string; unlike buildEndpoint, it is not
            // parsed as JSON.
            result.setEndpointTrustAnchor(endpointFilter.get("sslTrust"));
         }
      }

      return result;
   }

   /**
    * A SetSpec updates only mutable fields, so the identity, owner, type and node keys are dropped
    * and never become attributes. An empty property map or endpoint list is accepted here, unlike
    * in buildCreateSpec.
    */
   public static ServiceRegistration.SetSpec buildSetSpec(ServiceInfo service) throws LsException {
      if (service == null) {
         logger.error("Failed to create UpdateSpec object: service object is null");
         throw new LsException("Failed to create UpdateSpec object. Required service details are empty.");
      }

      ServiceRegistration.SetSpec result = new ServiceRegistration.SetSpec();
      Map<String, String> serviceInfo = new HashMap<>(service.getServiceInfo());

      //Remove non user settable data from spec
      serviceInfo.remove("Id");
      serviceInfo.remove("SiteId");
      serviceInfo.remove("OwnerId");
      serviceInfo.remove("Product");
      serviceInfo.remove("Type");
      serviceInfo.remove("NodeId");

      setMutableServiceInfoFields(result, serviceInfo, service.getEndPointList());
      return result;
   }

   public static ServiceRegistration.CreateSpec buildCreateSpec(ServiceInfo service) throws LsException {
      if (service == null) {
         logger.error("Failed to create CreateSpec object: service object is null");
         throw new LsException("Failed to create CreateSpec object. Required service details are empty.");
      }

      // A create needs non-empty properties and at least one endpoint; each failure logs and
      // throws with the same message.
      if ((service.getServiceInfo() == null) || (service.getServiceInfo().isEmpty())) {
         logger.error("Failed to create CreateSpec object: service info is empty");
         throw new LsException("Failed to create CreateSpec object. Required service details are empty.");
      }

      ServiceRegistration.CreateSpec result = new ServiceRegistration.CreateSpec();
      Map<String, String> serviceInfo = new HashMap<>(service.getServiceInfo());

      if ((service.getEndPointList() == null) || (service.getEndPointList().isEmpty())) {
         logger.error("Failed to create CreateSpec object: service endpoint info is empty");
         throw new LsException("Failed to create CreateSpec object. Required service details are empty.");
      }

      //Remove non user settable data from spec
      serviceInfo.remove("Id");
      serviceInfo.remove("SiteId");

      // OwnerId, NodeId, Product and Type are still in the copy and are consumed by
      // setCommonServiceInfoFields.
      setCommonServiceInfoFields(result, serviceInfo, service.getEndPointList());
      return result;
   }
}
