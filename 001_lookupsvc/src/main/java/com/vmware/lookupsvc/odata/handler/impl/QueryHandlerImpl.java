package com.vmware.lookupsvc.odata.handler.impl;

import com.vmware.lookupsvc.OdataServiceTypes;
import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.odata.handler.QueryHandler;
import com.vmware.lookupsvc.odata.processor.ServiceEdmProvider;
import com.vmware.lookupsvc.odata.processor.ServiceEntityProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.olingo.commons.api.http.HttpMethod;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ODataHandler;
import org.apache.olingo.server.api.ODataRequest;
import org.apache.olingo.server.api.ODataResponse;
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
    * Runs the OData query of the filterSpec through an Olingo handler on ServiceEdmProvider, with
    * ServiceEntityProcessor reading through an LsOdataHandlerImpl on the given core. The answer's
    * body, an error answer's too, becomes the response text; no query gives NO_QUERY_ERROR.
    * 
    * @param lookupServiceCore
    * @param filterSpec
    * @param httpRequestMethod
    * @return
    */
   @Override
   public OdataServiceTypes.Response executeQuery(LookupServiceCore lookupServiceCore, OdataServiceTypes.FilterSpec filterSpec, HttpMethod httpRequestMethod) {
      
      // Each call replaces the oDataResponse and lsOdataHandler fields.
      oDataResponse = new OdataServiceTypes.Response();
      if (filterSpec == null || StringUtils.isEmpty(filterSpec.getOdataQuery())) {
         oDataResponse.setOdataResponse(NO_QUERY_ERROR);
         return oDataResponse;
      }

      lsOdataHandler = new LsOdataHandlerImpl(lookupServiceCore);
      OData odata = OData.newInstance();
      ODataHandler handler = odata.createRawHandler(odata.createServiceMetadata(new ServiceEdmProvider(), new ArrayList<>()));
      handler.register(new ServiceEntityProcessor(lsOdataHandler));
      ODataResponse response = handler.process(createODataRequest(filterSpec.getOdataQuery(), httpRequestMethod));

      try (InputStream content = response.getContent()) {
         oDataResponse.setOdataResponse(new String(content.readAllBytes(), StandardCharsets.UTF_8));
      } catch (IOException e) {
         _log.error("Failed to read the OData answer", e);
         throw new UncheckedIOException(e);
      }
      return oDataResponse;
   }

   private ODataRequest createODataRequest(String query, HttpMethod httpRequestMethod) {
      ODataRequest odRequest = new ODataRequest();
      odRequest.setMethod(httpRequestMethod);
      
      // A '?' at index 0 counts as no query string. The path starts after the last BASE_URL, which
      // is 18 characters. Without BASE_URL, lastIndexOf gives -1 and the path starts at index 17.
      // The path is given a leading '/', as Olingo takes it: an empty path would answer a redirect
      // instead of the service document.
      if(query.indexOf('?') > 0) {
         odRequest.setRawQueryPath(query.substring(query.indexOf('?') + 1));
         odRequest.setRawODataPath("/" + query.substring((query.lastIndexOf(BASE_URL) + BASE_URL.length()), query.indexOf('?')));
      } else {
         odRequest.setRawODataPath("/" + query.substring(query.lastIndexOf(BASE_URL) + BASE_URL.length()));
      }
      
      return odRequest;
   }

}
