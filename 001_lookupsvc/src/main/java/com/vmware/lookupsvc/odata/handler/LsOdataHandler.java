/*
 * Contract between the OData layer and the lookup core: getServiceStorageData turns a SearchFilter
 * into a SearchResult, and the other three methods shape a SearchResult into Olingo data, as an
 * entity set, a single entity, or the target of a navigation from a source entity.
 */
package com.vmware.lookupsvc.odata.handler;

import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchResult;

import org.apache.olingo.commons.api.data.Entity;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.server.api.ODataApplicationException;

public interface LsOdataHandler {
   
   EntityCollection readEntitySetData(EdmEntitySet edmEntitySet, final SearchResult out);

   Entity readEntityData(final EdmEntitySet edmEntitySet, final SearchResult out) throws ODataApplicationException;

   EntityCollection getRelatedEntityCollection(Entity sourceEntity, EdmEntityType targetEntityType,
         SearchResult out) throws ODataApplicationException;
   
   SearchResult getServiceStorageData(SearchFilter searchFilter) throws ODataApplicationException;
}
