/*
 * Builds OData endpoint entities from lookup search results and declares the Endpoint entity type
 * for the model. getData walks the services in a SearchResult and each endpoint under them,
 * turning each endpoint's attribute map into an entity through getEntity. getEntity tags the
 * entity with the Endpoint type and then derives its id from the URL value, using createId
 * inherited from ServiceInfoAgent. getEndPointEntityType describes the same four string
 * properties, keyed by URL, with a single Service navigation back to the owning service.
 */
package com.vmware.lookupsvc.odata.util;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;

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

/**
 * Reuses createId and getEntitySetName from the parent and replaces only the mapping of entities
 * and collections.
 */
public class EndpointsInfoAgent extends ServiceInfoAgent {
    
	@Override
	public Entity getEntity(Map<String, String> endPointAttr) {
		// A key absent from the attribute map gives a property whose value is null, but URL must
		// be present because createId reads it as the id.
		Entity endpoint_entity = new Entity();
		endpoint_entity.addProperty(new Property(null, "type", ValueType.PRIMITIVE, endPointAttr.get("type")));
        endpoint_entity.addProperty(new Property(null, "Protocol", ValueType.PRIMITIVE, endPointAttr.get("Protocol")));
        endpoint_entity.addProperty(new Property(null, "URL",  ValueType.PRIMITIVE, endPointAttr.get("URL")));
        endpoint_entity.addProperty(new Property(null, "sslTrust",  ValueType.PRIMITIVE, endPointAttr.get("sslTrust")));
        // The type has to be set before createId runs, since getEntitySetName reads it to pick the
        // "Endpoints" prefix.
        endpoint_entity.setType(ODataServiceUtil.ET_END_POINT_FQN.getFullQualifiedNameAsString());
        endpoint_entity.setId(createId(endpoint_entity, "URL"));  
        return endpoint_entity;
	}

	@Override
	public EntityCollection getData(SearchResult result) {
		EntityCollection retEntitySet = new EntityCollection();
        // Unlike the parent, this path needs a non-null result. Entities come out in service order
        // and then endpoint order, and a service with no endpoints adds nothing.
        for (ServiceInfo service: result.getServiceList()) {
            for (EndpointInfo endpoint : service.getEndPointList()) {
            	retEntitySet.getEntities().add(getEntity(endpoint.getEndpointAttr()));
            }
        }
		return retEntitySet;
	}

	public static CsdlEntityType getEndPointEntityType() {
		// create EntityType properties
        CsdlProperty property_type = new CsdlProperty().setName("type")
                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
        CsdlProperty protocol = new CsdlProperty().setName("Protocol")
                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
        CsdlProperty url = new CsdlProperty().setName("URL")
                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
        CsdlProperty ssl_trust = new CsdlProperty().setName("sslTrust")
                .setType(EdmPrimitiveTypeKind.String.getFullQualifiedName());
        
        // create PropertyRef for Key element
        CsdlPropertyRef propertyRef = new CsdlPropertyRef();
        // URL as key matches the property that getEntity passes to createId.
        propertyRef.setName("URL");

        // Create NavigationProperty
        CsdlNavigationProperty navProp = new CsdlNavigationProperty().setName("Service")
                .setType(ODataServiceUtil.ET_SERVICE_FQN).setNullable(false)
                .setPartner(ODataServiceUtil.ES_ENDPOINTS_NAME);
        
        // The Service navigation is single-valued and non-nullable, and its partner names the
        // "Endpoints" collection navigation declared on the Service type.
        List<CsdlNavigationProperty> navPropList = new ArrayList<CsdlNavigationProperty>();
        navPropList.add(navProp);

        CsdlEntityType entityType = new CsdlEntityType();
        entityType.setName(ODataServiceUtil.ET_END_POINT);
        // The order given here is the order in which the properties are listed in the type.
        entityType.setProperties(Arrays.asList(property_type, protocol, url, ssl_trust));
        
        entityType.setKey(Arrays.asList(propertyRef));
        entityType.setNavigationProperties(navPropList);
        return entityType;
	}
}
