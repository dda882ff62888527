/*
 * Builds ServiceRegistrationTypes.Info and Endpoint values from adapter ServiceInfo and
 * EndpointInfo through their builders. As in the other factory, each known key is removed from a
 * copied map into a builder setter, and the leftover entries become aux properties. Every
 * validation failure goes through logAndThrowLsException, which always throws, so the code after
 * those calls runs only when the check passed.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.lookup.ServiceRegistrationTypes;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to convert lsadapter objects to ServiceRegistrationTypes.Info objects
 */
public class ServiceRegistrationTypesInfoFactory {

   private static final Logger logger = LoggerFactory.getLogger(ServiceRegistrationTypesInfoFactory.class);

   public static ServiceRegistrationTypes.Info createInfo(ServiceInfo service)
         throws LsException {
      // The shared prefix for every error message this method raises.
      String msgError = "Failed to create Info object.";
      if (service == null) {
         logAndThrowLsException(
               createErrorMsg(msgError, "ServiceInfo is null."), null);
      }

      if ((service.getServiceInfo() == null)
            || (service.getServiceInfo().isEmpty())) {
         logAndThrowLsException(
               createErrorMsg(msgError, "ServiceInfo is empty."), null);
      }

      Map<String, String> serviceInfo = new HashMap<>(service.getServiceInfo());

      ServiceRegistrationTypes.Info.Builder builder = new ServiceRegistrationTypes.Info.Builder();

      // The Id is read before the removals so that the empty-endpoint warning can name the
      // service.
      String svcId = serviceInfo.get("Id");

      // Common info:
      builder.setServiceId(serviceInfo.remove("Id"));
      builder.setOwnerId(serviceInfo.remove("OwnerId"));
      builder.setNodeId(serviceInfo.remove("NodeId"));
      builder.setServiceType(serviceInfo.remove("Type"));
      builder.setServiceProduct(serviceInfo.remove("Product"));
      builder.setSiteId(serviceInfo.remove("SiteId"));

      // MutableServiceInfo fields
      builder.setServiceVersion(serviceInfo
            .remove("Version"));
      builder.setServiceNameDefault(serviceInfo
            .remove("serviceNameDefault"));
      builder.setServiceNameResourceKey(serviceInfo
            .remove("serviceNameResourceKey"));
      builder.setServiceDescriptionDefault(serviceInfo
            .remove("serviceDescriptionDefault"));
      builder.setServiceDescriptionResourceKey(serviceInfo
            .remove("serviceDescriptionResourceKey"));
      builder.setVendorNameDefault(serviceInfo
            .remove("vendorNameDefault"));
      builder.setVendorNameResourceKey(serviceInfo
            .remove("vendorNameResourceKey"));
      builder.setVendorProductInfoDefault(serviceInfo
            .remove("vendorProductInfoDefault"));
      builder.setVendorProductInfoResourceKey(serviceInfo
            .remove("vendorProductInfoResourceKey"));

      // Whatever survives the removals becomes an aux property; for example,
      // {"Id":"s1","color":"red"} yields the aux property color=red.
      for (Map.Entry<String, String> attr : serviceInfo.entrySet()) {
         builder.addAuxProperty(attr.getKey(), attr.getValue());
      }

      List<EndpointInfo> epInfoList = service.getEndPointList();

      // A missing or empty endpoint list only logs a warning, and the Info is built without
      // endpoints. An endpoint conversion failure leaves as the LsException thrown by
      // createEndpoint, because it happens outside the try below.
      if ((epInfoList != null) && (!service.getEndPointList().isEmpty())) {
         for (EndpointInfo epInfo : epInfoList) {
            builder.addServiceEndpoint(createEndpoint(epInfo));
         }
      } else {
         logger.warn("Service endpoint info is empty for:" + svcId);
      }

      // Builder failures, AssertionError included, are logged and wrapped in an LsException that
      // carries the cause.
      try {
         return builder.create();
      } catch (Exception|AssertionError e) {
         logger.error(e.toString());
         throw new LsException(msgError, e);
      }
   }

   public static ServiceRegistrationTypes.Endpoint createEndpoint(
         EndpointInfo endpointInfo) throws LsException {
      String msgError = "Failed to create EndpointInfo object.";
      ServiceRegistrationTypes.Endpoint.Builder builder = new ServiceRegistrationTypes.Endpoint.Builder();

      if (endpointInfo == null) {
         logAndThrowLsException(
               createErrorMsg(msgError, "EndpointInfo object is null."), null);
      }

      Map<String, String> endpointAttr = new HashMap<>(
            endpointInfo.getEndpointAttr());

      // With no attributes, create is called with nothing set and outside the try block, so its
      // failures are not wrapped.
      if (endpointAttr.size() == 0) {
         logger.warn("EndpointAttr is empty.");
         return builder.create();
      }

      // type and Protocol are set even when absent, in which case the builder receives null.
      builder.setType(endpointAttr.remove("type"));
      builder.setProtocol(endpointAttr.remove("Protocol"));

      if (endpointAttr.containsKey("sslTrust")) {
         List<String> sslTrust = JsonUtils.jsonToFlatArray(endpointAttr
               .remove("sslTrust"));
         builder.setSslTrust(sslTrust);
      }

      if (endpointAttr.containsKey("URL")) {
         String urlString = endpointAttr.remove("URL");
         // A "URL" key mapped to null is an error, while an absent "URL" simply leaves the URL
         // unset.
         if (urlString == null) {
            logAndThrowLsException(
                  createErrorMsg(msgError, "Service url is null"), null);
         } else {
            try {
               builder.setUrl(new URI(urlString));
            } catch (URISyntaxException e) {
               logAndThrowLsException(
                     createErrorMsg(msgError, "Service url is invalid:"
                           + urlString), e);
            }
         }
      }

      for (Map.Entry<String, String> attr : endpointAttr.entrySet()) {
         builder.addAuxProperty(attr.getKey(), attr.getValue());
      }

      // ep stays null only if create throws, and the handler then always throws, so null is never
      // returned.
      ServiceRegistrationTypes.Endpoint ep = null;
      try {
         ep = builder.create();
      } catch (Exception e) {
         logAndThrowLsException(
               createErrorMsg(msgError, "Endpoint builder throws exception."), e);
      }

      return ep;
   }

   private static String createErrorMsg(String failure, String details) {
      return failure + " " + details;
   }

   /**
    * Always throws; ex is null when there is no underlying cause.
    */
   private static void logAndThrowLsException(String msg, Exception ex)
         throws LsException {
      logger.error(msg);
      throw new LsException(msg, ex);
   }
}
