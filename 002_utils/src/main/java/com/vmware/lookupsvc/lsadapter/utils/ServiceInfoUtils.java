/*
 * Converts lookup-service registration specs into the adapter's ServiceInfo and EndpointInfo
 * objects, and reads, compares and clones those objects. CreateSpec and SetSpec both go through
 * one private builder that copies the mutable fields, aux properties and endpoints; the CreateSpec
 * overload then adds node, owner, product and type. Each endpoint's sslTrust list is stored as a
 * single JSON string, and the endpoint comparison parses it back so that trust order does not
 * matter. compare gives ComparisonUtils a comparator for each pair: the service ids decide whether
 * two services are the same one, and areEqual decides between EQUAL and CHANGED.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.lookup.ServiceRegistrationTypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ServiceInfoUtils {

   /**
    * Builds a ServiceInfo from plain maps: "Id" is added first, then every property, then one
    * EndpointInfo for each map in endpoints, with each map entry becoming an endpoint attribute.
    * properties and endpoints are iterated directly, so neither may be null.
    */
   public static ServiceInfo createServiceInfo(String serviceId, Map<String, String> properties, Collection<Map<String,String>> endpoints) {
      ServiceInfo serviceInfo = new ServiceInfo();
      serviceInfo.addService("Id", serviceId);

      for (Map.Entry<String, String> property : properties.entrySet()) {
        serviceInfo.addService(property.getKey(), property.getValue());
      }

      for(Map<String,String> endpointsRepr : endpoints) {
         EndpointInfo endpointObj = new EndpointInfo();
         for (Map.Entry<String, String> attr : endpointsRepr.entrySet()) {
            endpointObj.addEndpointAttr(attr.getKey(), attr.getValue());
          }
         serviceInfo.addEndpoint(endpointObj);
      }

      return serviceInfo;
   }

   public static ServiceInfo createServiceInfo(ServiceRegistrationTypes.CreateSpec spec) {
      // The cast selects the private MutableServiceInfo overload, which fills in the shared
      // fields; the CreateSpec-only fields are added after the aux properties and endpoints.
      ServiceInfo serviceInfo = createServiceInfo((ServiceRegistrationTypes.MutableServiceInfo) spec);

      serviceInfo.addService("NodeId", spec.getNodeId());
      serviceInfo.addService("OwnerId", spec.getOwnerId());
      serviceInfo.addService("Product",
            spec.getServiceProduct());
      serviceInfo.addService("Type", spec.getServiceType());

      return serviceInfo;
   }

   /**
    * A SetSpec carries only mutable fields, so no node, owner, product or type entries are added.
    */
   public static ServiceInfo createServiceInfo(ServiceRegistrationTypes.SetSpec spec) {
      return createServiceInfo((ServiceRegistrationTypes.MutableServiceInfo) spec);
   }

   /**
    * Maps each mutable getter to a fixed property key, then appends aux properties and endpoints.
    * These keys are the same ones the two factories in this package remove when converting back.
    */
   private static ServiceInfo createServiceInfo(ServiceRegistrationTypes.MutableServiceInfo spec) {
      ServiceInfo serviceInfo = new ServiceInfo();

      serviceInfo.addService("serviceDescriptionDefault",
            spec.getServiceDescriptionDefault());
      serviceInfo.addService("serviceDescriptionResourceKey",
            spec.getServiceDescriptionResourceKey());
      serviceInfo.addService("serviceNameDefault",
            spec.getServiceNameDefault());
      serviceInfo.addService("serviceNameResourceKey",
            spec.getServiceNameResourceKey());
      serviceInfo.addService("Version", spec.getServiceVersion());
      serviceInfo.addService("vendorNameDefault",
            spec.getVendorNameDefault());
      serviceInfo.addService("vendorNameResourceKey",
            spec.getVendorNameResourceKey());
      serviceInfo.addService("vendorProductInfoDefault",
            spec.getVendorProductInfoDefault());
      serviceInfo.addService("vendorProductInfoResourceKey",
            spec.getVendorProductInfoResourceKey());

      addAuxProperties(serviceInfo, spec.getAuxProperties());
      addEndpoints(serviceInfo, spec.getServiceEndpoints());

      return serviceInfo;
   }

   /**
    * A null endpoint list adds nothing.
    */
   static void addEndpoints(ServiceInfo serviceInfo, List<ServiceRegistrationTypes.Endpoint> eps) {
      if (eps == null) {
         return;
      }
      for (ServiceRegistrationTypes.Endpoint ep : eps) {
         EndpointInfo endpointObj = new EndpointInfo();
         endpointObj.addEndpointAttr("type", ep.getType());
         endpointObj.addEndpointAttr("Protocol", ep.getProtocol());
         // The URI is stored as its ASCII string; getUrl is dereferenced, so every endpoint needs
         // a URL.
         endpointObj.addEndpointAttr("URL", ep.getUrl().toASCIIString());
         List<String> sslTrusts = ep.getSslTrust();
         // The whole trust list becomes one JSON string under "sslTrust"; areEqual and both
         // factories parse it back with jsonToFlatArray.
         endpointObj.addEndpointAttr("sslTrust",
               JsonUtils.arrayToJson(sslTrusts));

         // Aux properties are added after the fixed attributes.
         Map<String, String> epPropMap = ep.getAuxProperties();
         if(epPropMap != null) {
            for (Map.Entry<String, String> entry : epPropMap.entrySet()) {
                endpointObj.addEndpointAttr(entry.getKey(), entry.getValue());
            }
         }
         serviceInfo.addEndpoint(endpointObj);
      }
   }

   static void addAuxProperties(ServiceInfo serviceInfo, Map<String, String> props) {
      if (props == null) {
         return;
      }

      for (Map.Entry<String, String> entry : props.entrySet()) {
         serviceInfo.addService(entry.getKey(), entry.getValue());
      }
   }

   /**
    * Returns service property or throw exception if it doesn't exist
    */
   public static String getProperty(ServiceInfo service, String prop) {
      // A key mapped to null counts as unset, so it throws just like a missing key.
      String value = service.getServiceInfo().get(prop);
      if (value == null) {
         throw new NoSuchElementException("Service property '" + prop + "' is not set");
      }

      return value;
   }

   public static String getServiceId(ServiceInfo service) {
      return getProperty(service, "Id");
   }

   /**
    * The check depends on the equals of the property map and of the endpoint lists, so the same
    * endpoints in a different order are not exactly the same. Two nulls match; a single null does
    * not.
    */
   public static boolean exactlySame(ServiceInfo left, ServiceInfo right) {
      if (left == null && right == null) {
         return true;
      }
      if (left == null || right == null) {
         return false;
      }

      return (left.getServiceInfo().equals(right.getServiceInfo())) &&
             (left.getEndPointList().equals(right.getEndPointList()));
   }

   /**
    * Unlike exactlySame, this ignores site and domain properties, treats null and empty values as
    * equal, and ignores endpoint order and sslTrust order.
    */
   public static boolean areEqual(ServiceInfo left, ServiceInfo right) {
      if (left == null && right == null) {
         return true;
      }
      if (left == null || right == null) {
         return false;
      }
      return (haveSameProperties(left, right) && haveSameEndpoints(left, right));
   }

   private static boolean haveSameProperties(ServiceInfo left, ServiceInfo right) {
      // These keys are removed from both copies before comparing, so services that differ only in
      // them compare as equal. The copies leave the callers' maps untouched.
      String[] nonUserProps = {"SiteId", "domainId", "domainName", "domainType"};
      Map<String,String> leftProps = new HashMap<>(left.getServiceInfo());
      Map<String,String> rightProps = new HashMap<>(right.getServiceInfo());
      for (String nonUserProp : nonUserProps) {
         leftProps.remove(nonUserProp);
         rightProps.remove(nonUserProp);
      }
      if (leftProps.size() != rightProps.size()) {
         return false;
      }

      for (Map.Entry<String, String> pair : leftProps.entrySet()) {
         String key = pair.getKey();
         if (!rightProps.containsKey(key)) {
            return false;
         }
         //null and empty string are considered equivalent.
         String leftValue = pair.getValue();
         String rightValue = rightProps.get(key);
         // Example: left {"A": null} and right {"A": ""} both become "" and match. A key that is
         // present with a null value still differs from an absent key: {"A": null} against {}
         // fails the size check.
         leftValue = (leftValue != null) ? leftValue : "";
         rightValue = (rightValue != null) ? rightValue : "";
         if (!leftValue.equals(rightValue)) {
            return false;
         }
       }
      return true;
   }

   private static boolean areEqual(EndpointInfo left, EndpointInfo right) {
      if (left == null && right == null) {
         return true;
      }
      if (left == null || right == null) {
         return false;
      }
      // Fast path when EndpointInfo.equals holds. If it fails, differing hash codes end the
      // comparison, and only endpoints with matching hash codes reach the attribute-level
      // comparison.
      if (left.equals(right)) {
         return true;
      }
      //discrepancy in hashcode means they are not equal
      if (left.hashCode() != right.hashCode()) {
         return false;
      }
      Map<String,String> leftProps = new HashMap<>(left.getEndpointAttr());
      Map<String,String> rightProps = new HashMap<>(right.getEndpointAttr());
      //Check the sslTrust element separately
      String leftSslTrust = leftProps.remove("sslTrust");
      String rightSslTrust = rightProps.remove("sslTrust");
      List<String> lSslTrustArr = JsonUtils.jsonToFlatArray(leftSslTrust);
      List<String> rSslTrustArr = JsonUtils.jsonToFlatArray(rightSslTrust);
      // The comparison ignores order: ["a","b"] and ["b","a"] have the same size and contain each
      // other's entries, so they pass.
      if (lSslTrustArr.size() != rSslTrustArr.size() || !lSslTrustArr.containsAll(rSslTrustArr)) {
        return false;
      }
      //now check rest of the properties
      return leftProps.equals(rightProps);
   }

   private static boolean haveSameEndpoints(ServiceInfo left, ServiceInfo right) {
     // The counts must match, and then each left endpoint must find some right endpoint for which
     // areEqual holds. Matches are not marked as used, so one right endpoint can satisfy several
     // left endpoints.
     if (left.getEndPointList().size() != right.getEndPointList().size()) {
        return false;
     }
     for(EndpointInfo lEndpoint : left.getEndPointList()) {
        boolean exists = false;
        for(EndpointInfo rEndpoint : right.getEndPointList()) {
           if (areEqual(lEndpoint, rEndpoint)) {
              exists = true;
              break;
           }
        }
        if (!exists) {
          return false;
        }
     }
     return true;
   }

   /**
    * Compares a collection of old services (left) with a collection of new services
    * (right). Services are matched by id; services with the same id are EQUAL when
    * their properties and endpoints match regardless of order, otherwise CHANGED.
    */
   public static ComparisonUtils.ComparisonResult<ServiceInfo> compare(Collection<ServiceInfo> left, Collection<ServiceInfo> right) {
      // getServiceId throws NoSuchElementException when either service has no "Id".
      ComparisonUtils.ObjectsComparator<ServiceInfo> comparator = new ComparisonUtils.ObjectsComparator<ServiceInfo>() {
          public ComparisonUtils.ObjectsComparator.Result compare(ServiceInfo left, ServiceInfo right) {

              String leftId = ServiceInfoUtils.getServiceId(left);
              String rightId = ServiceInfoUtils.getServiceId(right);
              // Different ids mean two distinct services; a shared id yields EQUAL or CHANGED
              // depending on areEqual.
              if (!leftId.equals(rightId)) {
                 return ComparisonUtils.ObjectsComparator.Result.DIFFERENT;
              }
              if (ServiceInfoUtils.areEqual(left, right)) {
                 return ComparisonUtils.ObjectsComparator.Result.EQUAL;
              }

              return ComparisonUtils.ObjectsComparator.Result.CHANGED;
            }
     };

     return ComparisonUtils.compare(left, right, comparator);
   }

   /**
    * Copies every property, and every endpoint's attributes, into a new ServiceInfo and new
    * EndpointInfo objects. The String values themselves are shared.
    */
   public static ServiceInfo clone(ServiceInfo si) {
      ServiceInfo result = new ServiceInfo();

      for(Map.Entry<String, String> props : si.getServiceInfo().entrySet()) {
         result.addService(props.getKey(), props.getValue());
      }

      for(EndpointInfo endpoint : si.getEndPointList()) {
         EndpointInfo endpointResult = new EndpointInfo();
         for(Map.Entry<String, String> props : endpoint.getEndpointAttr().entrySet()) {
            endpointResult.addEndpointAttr(props.getKey(), props.getValue());
         }
         result.addEndpoint(endpointResult);
      }

      return result;
   }
}
