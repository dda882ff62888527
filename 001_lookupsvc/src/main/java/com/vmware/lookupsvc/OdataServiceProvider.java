package com.vmware.lookupsvc;

import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * The OData service that the vAPI host calls: it answers the query of a FilterSpec through the
 * AsyncContext.
 */
public interface OdataServiceProvider {

   void list(OdataServiceTypes.FilterSpec filter, AsyncContext<OdataServiceTypes.Response> asyncContext);
}
