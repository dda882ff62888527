/*
 * Answers the OData list operation by passing the caller's filter and the shared lookup service
 * core to a new query handler, run as a GET, and returning its response through the async context
 * before list returns.
 */
package com.vmware.lookupsvc.vapi.impl;

import com.vmware.lookupsvc.OdataServiceProvider;
import com.vmware.lookupsvc.OdataServiceTypes;
import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.odata.handler.impl.QueryHandlerImpl;
import com.vmware.vapi.bindings.server.AsyncContext;

import org.apache.olingo.commons.api.http.HttpMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODataServiceProviderImpl implements OdataServiceProvider {

    private final Logger _log = LoggerFactory.getLogger(ODataServiceProviderImpl.class);
    private LookupServiceCore lookupServiceCore;

    @Override
    public void list(OdataServiceTypes.FilterSpec filter, AsyncContext<OdataServiceTypes.Response> asyncContext) {
        // The core is fetched again on every call rather than once.
        lookupServiceCore = LookupServiceCore.getInstance();
        // A new handler is built for each request.
        asyncContext.setResult(new QueryHandlerImpl().executeQuery(lookupServiceCore, filter, HttpMethod.GET));
    }

}
