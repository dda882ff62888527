/*
 * Describes the lookup service's data model to Olingo: one schema in the LookupService namespace
 * with two entity types, whose definitions come from ServiceInfoAgent and EndpointsInfoAgent, and
 * one container holding the Services and Endpoints entity sets. Each set binds one navigation path
 * to the other set, so a request can go from a service to its endpoints and back. Everything is
 * rebuilt on each call, and any name the model doesn't know is answered with null.
 */
package com.vmware.lookupsvc.odata.processor;

import com.vmware.lookupsvc.odata.util.EndpointsInfoAgent;
import com.vmware.lookupsvc.odata.util.ODataServiceUtil;
import com.vmware.lookupsvc.odata.util.ServiceInfoAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.edm.provider.CsdlAbstractEdmProvider;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityContainer;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityContainerInfo;
import org.apache.olingo.commons.api.edm.provider.CsdlEntitySet;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityType;
import org.apache.olingo.commons.api.edm.provider.CsdlNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.provider.CsdlSchema;

/**
 * It defines data source model that will be provided for the service
 *
 */

public class ServiceEdmProvider extends CsdlAbstractEdmProvider {

   /**
    * Get the entity type representation for the odata server.
    */
   @Override
   public CsdlEntityType getEntityType(FullQualifiedName entityTypeName) {
      
      CsdlEntityType entityType = null;
      // Only the two FQNs from ODataServiceUtil are known; any other name returns null.
      if (entityTypeName.equals(ODataServiceUtil.ET_SERVICE_FQN)) {
         entityType = ServiceInfoAgent.getServiceEntityType();

      } else if (entityTypeName.equals(ODataServiceUtil.ET_END_POINT_FQN)) {
         entityType = EndpointsInfoAgent.getEndPointEntityType();

      }

      return entityType;
   
   }

   /**
    * Get the schema for the odata server to report.
    */
   @Override
   public List<CsdlSchema> getSchemas() {
      
      CsdlSchema schema = new CsdlSchema();
      schema.setNamespace("LookupService");
      
      // EntityTypes
      List<CsdlEntityType> entityTypes = new ArrayList<CsdlEntityType>();
      // The types come through getEntityType, so the schema lists the same definitions Olingo gets
      // when it asks for one type.
      entityTypes.add(getEntityType(ODataServiceUtil.ET_SERVICE_FQN));
      entityTypes.add(getEntityType(ODataServiceUtil.ET_END_POINT_FQN));
      schema.setEntityTypes(entityTypes);
      
      // EntityContainer
      schema.setEntityContainer(getEntityContainer());

      // Finally
      List<CsdlSchema> schemas = new ArrayList<CsdlSchema>();
      // Only there is one single schema that we care about.
      schemas.add(schema);

      return schemas;
   
   }

   /**
    * Get the container related information if exists.
    */
   @Override
   public CsdlEntityContainerInfo getEntityContainerInfo(FullQualifiedName entityContainerName) {
      
      // If certain entity container is not valid, no container information will be provided.
      if (entityContainerName == null || entityContainerName.equals(ODataServiceUtil.CONTAINER)) {
         // A null name gets the same info as CONTAINER.
         CsdlEntityContainerInfo entityContainerInfo = new CsdlEntityContainerInfo();
         entityContainerInfo.setContainerName(ODataServiceUtil.CONTAINER);
         return entityContainerInfo;
      
      }

      // Null tells Olingo there is no container by that name.
      return null;
   
   }

   /**
    * Populate entity container info if needed.
    */
   @Override
   public CsdlEntityContainer getEntityContainer() {
      
      List<CsdlEntitySet> entitySets = new ArrayList<CsdlEntitySet>();
      // Sets are built through getEntitySet, so the container holds the same definitions as a
      // single-set lookup.
      entitySets.add(getEntitySet(ODataServiceUtil.CONTAINER, "Services"));
      entitySets.add(getEntitySet(ODataServiceUtil.CONTAINER, "Endpoints"));

      CsdlEntityContainer entityContainer = new CsdlEntityContainer();
      entityContainer.setName("Container");
      entityContainer.setEntitySets(entitySets);

      return entityContainer;
   
   }

   /**
    * Get the entity set object (odata API representation) from customer defined EntitySetName.
    */
   @Override
   public CsdlEntitySet getEntitySet(FullQualifiedName entityContainer, String entitySetName) {
      
      CsdlEntitySet entitySet = null;
      // A set is returned only for CONTAINER with the name Services or Endpoints; anything else
      // gives null.
      if (entityContainer.equals(ODataServiceUtil.CONTAINER)) {
         if (entitySetName.equals("Services")) {
            entitySet = new CsdlEntitySet();
            entitySet.setName("Services");
            entitySet.setType(ODataServiceUtil.ET_SERVICE_FQN);

            //Navigation Property Bindings
            CsdlNavigationPropertyBinding navPropBinding = new CsdlNavigationPropertyBinding();
            // The path is the navigation property name on the Service type and the target is the
            // set it resolves into, so Services(...)/Endpoints lands in the Endpoints set.
            navPropBinding.setTarget("Endpoints");
            navPropBinding.setPath("Endpoints");

            List<CsdlNavigationPropertyBinding> navPropBindingList = new ArrayList<>();
            navPropBindingList.add(navPropBinding);
            entitySet.setNavigationPropertyBindings(navPropBindingList);

         } else if (entitySetName.equals("Endpoints")) {
            entitySet = new CsdlEntitySet();
            entitySet.setName("Endpoints");
            entitySet.setType(ODataServiceUtil.ET_END_POINT_FQN);

            //Navigation Property Bindings
            CsdlNavigationPropertyBinding navPropBinding = new CsdlNavigationPropertyBinding();
            // Here the singular path Service, from an endpoint, resolves into the Services set;
            // these two path names are the ones LsOdataHandlerImpl uses when it builds navigation
            // ids.
            navPropBinding.setTarget("Services");
            navPropBinding.setPath("Service");

            List<CsdlNavigationPropertyBinding> navPropBindingList = new ArrayList<>();
            navPropBindingList.add(navPropBinding);
            entitySet.setNavigationPropertyBindings(navPropBindingList);

         }
      }
      
      return entitySet;
   
   }

}
