package com.vmware.lookupsvc.odata.handler.impl;

import com.vmware.lookupsvc.OdataServiceTypes;
import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.odata.handler.QueryHandler;

import org.apache.olingo.commons.api.http.HttpMethod;
import org.apache.olingo.server.api.ODataRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for executing filter and returning output.
 *
 */
public class QueryHandlerImpl implements QueryHandler {
   
   
   private final Logger _log = LoggerFactory.getLogger(QueryHandlerImpl.class);

   OdataServiceTypes.Response oDataResponse;

   LsOdataHandlerImpl lsOdataHandler; 
         
         
   private final static String BASE_URL = "LookupService.svc/";

   public final static String NO_QUERY_ERROR = "Please proved the approprate filter in the form of OData query";

   
   /** 
    * Returns a fixed "Service not available." response; the query is not executed.
    * 
    * @param lookupServiceCore
    * @param filterSpec
    * @param httpRequestMethod
    * @return
    */
   @Override
   public OdataServiceTypes.Response executeQuery(LookupServiceCore lookupServiceCore, OdataServiceTypes.FilterSpec filterSpec, HttpMethod httpRequestMethod) {
      
      // Each call replaces the oDataResponse field. None of the arguments are read.
      oDataResponse = new OdataServiceTypes.Response();
      oDataResponse.setOdataResponse("Service not available.");
      
      return oDataResponse;
   }

   private ODataRequest createODataRequest(String query, HttpMethod httpRequestMethod) {
      ODataRequest odRequest = new ODataRequest();
      odRequest.setMethod(httpRequestMethod);
      
      // A '?' at index 0 counts as no query string. The path starts after the last BASE_URL, which
      // is 18 characters. Without BASE_URL, lastIndexOf gives -1 and the path starts at index 17.
      if(query.indexOf('?') > 0) {
         odRequest.setRawQueryPath(query.substring(query.indexOf('?') + 1));
         odRequest.setRawODataPath(query.substring((query.lastIndexOf(BASE_URL) + BASE_URL.length()), query.indexOf('?')));
      } else {
         odRequest.setRawODataPath(query.substring(query.lastIndexOf(BASE_URL) + BASE_URL.length()));
      }
      
      return odRequest;
   }

}
