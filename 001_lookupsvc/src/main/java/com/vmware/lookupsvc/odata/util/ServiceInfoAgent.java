/*
 * Converts lookup search results into OData Service entities and declares the Service entity type.
 * It is also the base class whose id building EndpointsInfoAgent reuses. getData passes each
 * ServiceInfo's attribute map to getEntity, which copies eight attributes and sets the Service
 * type. createId then builds "Set(key)" from a chosen property, with getEntitySetName choosing the
 * set from the entity's type. Subclasses override getEntity and getData and keep createId, so the
 * type must be set on an entity before its id is created.
 */
package com.vmware.lookupsvc.odata.util;

import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.olingo.commons.api.data.Entity;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.data.Property;
import org.apache.olingo.commons.api.data.ValueType;
import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityType;
import org.apache.olingo.commons.api.edm.provider.CsdlNavigationProperty;
import org.apache.olingo.commons.api.edm.provider.CsdlProperty;
import org.apache.olingo.commons.api.edm.provider.CsdlPropertyRef;
import org.apache.olingo.commons.api.ex.ODataRuntimeException;

public class ServiceInfoAgent {
		
	/**
	 * Copies a fixed list of eight attribute keys, and any key absent from the map gives a null
	 * value. Id must be present, because it becomes the entity id.
	 */
	public Entity getEntity(Map<String, String> serviceInfo){
		
		Entity entity = new Entity();
		entity.addProperty(new Property(null, "domainId", ValueType.PRIMITIVE, serviceInfo.get("domainId")));
		entity.addProperty(new Property(null, "domainName", ValueType.PRIMITIVE, serviceInfo.get("domainName")));
		entity.addProperty(new Property(null, "Product", ValueType.PRIMITIVE, serviceInfo.get("Product")));
		entity.addProperty(new Property(null, "Type", ValueType.PRIMITIVE, serviceInfo.get("Type")));
		entity.addProperty(new Property(null, "NodeId", ValueType.PRIMITIVE, serviceInfo.get("NodeId")));
		entity.addProperty(new Property(null, "Id",  ValueType.PRIMITIVE, serviceInfo.get("Id")));
		entity.addProperty(new Property(null, "Version", ValueType.PRIMITIVE, serviceInfo.get("Version")));
		entity.addProperty(new Property(null, "OwnerId",  ValueType.PRIMITIVE, serviceInfo.get("OwnerId")));
		// The type is set first because createId asks getEntitySetName for the prefix, and that
		// prefix depends on the type.
		entity.setType(ODataServiceUtil.ET_SERVICE_FQN.getFullQualifiedNameAsString());
		// For Id "abc:123" the id is Services(123), and for Id "123" it is also Services(123).
		entity.setId(createId(entity, "Id"));  
	        
		return entity;
	}
	
	
	/**
	 * Delegates to the three-argument form with no navigation suffix.
	 */
	public URI createId(Entity entity, String idPropertyName) {
		return createId(entity, idPropertyName, null);
	}

	/**
	 * Builds "EntitySet(key)" plus an optional "/navigation" suffix.
	 */
	public URI createId(Entity entity, String idPropertyName, String navigationName) {
	  try {
		  StringBuilder sb = new StringBuilder(getEntitySetName(entity)).append("(");
		  final Property property = entity.getProperty(idPropertyName);
		  // The key property must exist and hold a String, or the cast fails.
		  String serviceId = (String) property.asPrimitive();
		  // The test is greater than zero, so a colon at position 0 is kept and only text before a
		  // later first colon is removed.
		  if(serviceId.indexOf(":") > 0) { 
			  serviceId = serviceId.substring(serviceId.indexOf(":") + 1);
		  }
		  sb.append(serviceId).append(")");
		  // With navigation "Endpoints", Services(123) becomes Services(123)/Endpoints.
		  if (navigationName != null) {
			  sb.append("/").append(navigationName);
		  }
		  return new URI(sb.toString());
	    } catch (URISyntaxException e) {
	    	throw new ODataRuntimeException("Unable to create (Atom) id for entity: " + entity, e);
	    }
	}
	
	/**
	 * Maps the two known type names to their set names, and any other type string is returned
	 * unchanged.
	 */
	protected String getEntitySetName(Entity entity) {
		 if (ODataServiceUtil.ET_END_POINT_FQN.getFullQualifiedNameAsString().equals(entity.getType())) {
	         return ODataServiceUtil.ES_ENDPOINTS_NAME;
	     } else if (ODataServiceUtil.ET_SERVICE_FQN.getFullQualifiedNameAsString().equals(entity.getType())) {
	         return ODataServiceUtil.ES_SERVICES_NAME;
	     }
	     return entity.getType();
	}
	
	/**
	 * A null result gives a null collection, not an empty one, while an empty service list gives
	 * an empty collection.
	 */
	public EntityCollection getData(SearchResult result) {
		EntityCollection retEntitySet = null;
        if (result != null) {
        	retEntitySet = new EntityCollection();
        	for (ServiceInfo service: result.getServiceList()) {
                retEntitySet.getEntities().add(getEntity(service.getServiceInfo()));
            }
        }
		return retEntitySet;
	}
	
	
	public static CsdlEntityType getServiceEntityType() {
	        // create EntityType properties
	        CsdlProperty id = new CsdlProperty().setName("Id").setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty product = new CsdlProperty().setName("Product")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty domain_name = new CsdlProperty().setName("domainName")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty domain_id = new CsdlProperty().setName("domainId")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty type = new CsdlProperty().setName("Type")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty node_id = new CsdlProperty().setName("NodeId")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty version = new CsdlProperty().setName("Version")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	        CsdlProperty ownerID = new CsdlProperty().setName("OwnerId")
	                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
	
	        // create PropertyRef for Key element
	        CsdlPropertyRef propertyRef = new CsdlPropertyRef();
	        // Id as key matches the property that getEntity passes to createId.
	        propertyRef.setName("Id");

	        // Create NavigationProperty
	        CsdlNavigationProperty navProp = new CsdlNavigationProperty().setName("Endpoints")
	                .setType(ODataServiceUtil.ET_END_POINT_FQN).setCollection(true).setNullable(false)
	                .setPartner(ODataServiceUtil.ET_SERVICE);
	        
	        // Endpoints is a non-nullable collection whose partner is the Service navigation
	        // property on the Endpoint type.
	        List<CsdlNavigationProperty> navPropList = new ArrayList<CsdlNavigationProperty>();
	        navPropList.add(navProp);

	        CsdlEntityType entityType = new CsdlEntityType();
	        entityType.setName(ODataServiceUtil.ET_SERVICE);
	        // The order given here is the order in which the properties are listed in the type.
	        entityType.setProperties(Arrays.asList(id, product, domain_name, domain_id, type, node_id, version, ownerID));
	        
	        entityType.setKey(Arrays.asList(propertyRef));
	        entityType.setNavigationProperties(navPropList);
	        return entityType;
	    }

}
