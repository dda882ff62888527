/*
 * Serves the OData reads of the lookup service. getServiceStorageData asks the LookupServiceCore
 * for a SearchResult, and the read methods hand that result to an agent picked by entity set or
 * type name, which builds the Olingo entities. Services and Service map to ServiceInfoAgent,
 * Endpoints and Endpoint to EndpointsInfoAgent, with a new agent on each call. Lookups that give
 * no entity end in a 404 ODataApplicationException.
 */
package com.vmware.lookupsvc.odata.handler.impl;

import com.vmware.lookupsvc.impl.LookupServiceCore;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.odata.handler.LsOdataHandler;
import com.vmware.lookupsvc.odata.util.EndpointsInfoAgent;
import com.vmware.lookupsvc.odata.util.ODataServiceUtil;
import com.vmware.lookupsvc.odata.util.ServiceInfoAgent;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.olingo.commons.api.data.Entity;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.http.HttpStatusCode;
import org.apache.olingo.server.api.ODataApplicationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LsOdataHandlerImpl implements LsOdataHandler {
   
   /**
    * Used only by getServiceStorageData.
    */
   private LookupServiceCore lsCore;
   
   private final Logger _log = LoggerFactory.getLogger(LsOdataHandlerImpl.class);

   public LsOdataHandlerImpl(LookupServiceCore lsCore) {
      this.lsCore = lsCore;
   }

   @Override
   public EntityCollection readEntitySetData(EdmEntitySet edmEntitySet, final SearchResult out) {

      return getAgent(edmEntitySet.getName()).getData(out);
   }
   
   @Override
   public Entity readEntityData(final EdmEntitySet edmEntitySet, final SearchResult out) throws ODataApplicationException {

      // The whole collection is built from out and no key is compared here; the answer is its
      // first entity.
      EntityCollection entityCollection = getAgent(edmEntitySet.getName()).getData(out);

      // A null or empty collection means no entity for the key, reported as 404 NOT_FOUND.
      if (entityCollection == null || entityCollection.getEntities().isEmpty()) {
         _log.info("Entity for requested key doesn't exist " + edmEntitySet.toString());
         throw new ODataApplicationException("Entity for requested key doesn't exist",
            HttpStatusCode.NOT_FOUND.getStatusCode(), Locale.ENGLISH);
      }

      return entityCollection.getEntities().get(0);

   }
   
   
   /**
    * Get the navigation target entity data 
    * @param sourceEntity - entity the navigation starts from
    * @param targetEntityType
    * @param out
    * @return
    * @throws ODataApplicationException 
    */
   @Override
   public EntityCollection getRelatedEntityCollection(Entity sourceEntity, EdmEntityType targetEntityType, SearchResult out) throws ODataApplicationException {
      
      EntityCollection navigationTargetEntityCollection = new EntityCollection();
      
      FullQualifiedName relatedEntityFqn = targetEntityType.getFullQualifiedName();
      String sourceEntityFqn = sourceEntity.getType();
      
      // The agent is picked by the target type's name, so it builds entities of the target kind.
      ServiceInfoAgent agent = this.getAgent(targetEntityType.getName());
      
      // The source type arrives as a string and is compared with the FQN's string form, while the
      // target is compared as a FullQualifiedName. Only Service to Endpoint and Endpoint to
      // Service are handled; any other pair leaves the collection empty and ends in the 404 below.
      if (sourceEntityFqn.equals(ODataServiceUtil.ET_SERVICE_FQN.getFullQualifiedNameAsString()) 
            && relatedEntityFqn.equals(ODataServiceUtil.ET_END_POINT_FQN)) {
         // navigation from Service to Endpoints collection via property name . "Endpoints"
         navigationTargetEntityCollection.setId(agent.createId(sourceEntity, "Id", "Endpoints"));
         // The id comes from the source's Id property and the Endpoints path; the entities are
         // every one the agent builds from out, not narrowed by sourceEntity here.
         navigationTargetEntityCollection.getEntities().addAll(agent.getData(out).getEntities());
         
      } else if (sourceEntityFqn.equals(ODataServiceUtil.ET_END_POINT_FQN.getFullQualifiedNameAsString()) 
            && relatedEntityFqn.equals(ODataServiceUtil.ET_SERVICE_FQN)) {
         // navigation from Endpoint to Service  via property name . "Service"
         navigationTargetEntityCollection.setId(agent.createId(sourceEntity, "URL", "Service"));
         // Same pattern, keyed on the source's URL property and the Service path.
         navigationTargetEntityCollection.getEntities().addAll(agent.getData(out).getEntities());
      }

      if (navigationTargetEntityCollection == null || navigationTargetEntityCollection.getEntities().isEmpty()) {
         _log.error("Entity for requested navigation property doesn't exist " + targetEntityType.getName());
         throw new ODataApplicationException("Entity for requested navigation property doesn't exist",
            HttpStatusCode.NOT_FOUND.getStatusCode(), Locale.ENGLISH);
      }
      
      return navigationTargetEntityCollection;
   
   }

   
   @Override
   public SearchResult getServiceStorageData(SearchFilter searchFilter) throws ODataApplicationException {
      
      SearchResult result;
      try {
         // A null result from the core is returned as is.
         result = this.lsCore.find(searchFilter);
      } catch (LsException e) {
         _log.error("Entity for requested key doesn't exist", e);
         // Any LsException becomes a 500 INTERNAL_SERVER_ERROR that keeps the cause.
         throw new ODataApplicationException("Failed to get service Info",
               HttpStatusCode.INTERNAL_SERVER_ERROR.getStatusCode(), Locale.ENGLISH, e);
      }
      
      return result;
      
   }
   
   /**
    * This method gets the apt agent for the corresponding entity.
    * Agent act as an intermediate helper for ODataHandler. 
    *
    * @param entityName
    *           EDM Entity name
    * @return Apt Agent instance
    */
   private ServiceInfoAgent getAgent(String entityName) {
      ServiceInfoAgent agent = null;
      
      // An empty or null name, or one matching none of the four names, gives null.
      if (StringUtils.isNotEmpty(entityName)) {
         if (entityName.equals("Services")
            || entityName.equals("Service")) {
            agent = new ServiceInfoAgent();
         } else if (entityName.equals("Endpoints")
            || entityName.equals("Endpoint")) {
            agent = new EndpointsInfoAgent();
         }
      }
      
      return agent;
   }

   
}
