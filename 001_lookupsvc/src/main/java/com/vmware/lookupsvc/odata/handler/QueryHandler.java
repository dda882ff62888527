/*
 * Contract for running the OData query carried by a FilterSpec against a LookupServiceCore with
 * the given HTTP method, returning its answer as a Response.
 */
package com.vmware.lookupsvc.odata.handler;

import com.vmware.lookupsvc.OdataServiceTypes;
import com.vmware.lookupsvc.impl.LookupServiceCore;

import org.apache.olingo.commons.api.http.HttpMethod;
import org.apache.olingo.server.api.ODataApplicationException;

public interface QueryHandler {

   OdataServiceTypes.Response executeQuery(LookupServiceCore lookupServiceCore, OdataServiceTypes.FilterSpec filterSpec,
         HttpMethod httpRequestMethod) throws ODataApplicationException;
}
