/*
 * Holds the names that make up the OData model and static helpers used while serving requests. The
 * names cover the namespace, container, entity types, entity sets and navigation properties. The
 * helpers resolve a navigation target set and choose the navigation property for an $expand item.
 * They also strip quotes from key predicates and turn key predicates into backend queries.
 * getSearchFilter passes the same predicates to getLdapSearchFilter and getPostgresSearchFilter
 * and packs both results into one OdataSearchFilter. The LDAP form is wrapped by
 * buildLdapFilterString in an objectClass clause chosen by the entity name.
 */
package com.vmware.lookupsvc.odata.util;

import com.vmware.lookupsvc.lsadapter.OdataSearchFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.olingo.commons.api.edm.EdmBindingTarget;
import org.apache.olingo.commons.api.edm.EdmElement;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.edm.EdmNavigationPropertyBinding;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.http.HttpStatusCode;
import org.apache.olingo.server.api.ODataApplicationException;
import org.apache.olingo.server.api.uri.UriParameter;
import org.apache.olingo.server.api.uri.UriResource;
import org.apache.olingo.server.api.uri.UriResourceNavigation;
import org.apache.olingo.server.api.uri.queryoption.ExpandItem;
import org.apache.olingo.server.core.uri.UriParameterImpl;
import org.springframework.util.CollectionUtils;

public class ODataServiceUtil {
	/**
	 * Shared by every qualified name below, so for example the Service type resolves to
	 * LookupService.Service.
	 */
	public static final String NAMESPACE = "LookupService";
	
	public static final String CONTAINER_NAME = "Container";
	public static final FullQualifiedName CONTAINER = new FullQualifiedName(NAMESPACE, CONTAINER_NAME);
	
	public static final String ET_SERVICE = "Service";
	public static final FullQualifiedName ET_SERVICE_FQN = new FullQualifiedName(NAMESPACE, ET_SERVICE);
	
	public static final String ET_END_POINT = "Endpoint";
	/**
	 * Its string form is what getEntitySetName compares against an entity's type to choose the
	 * Endpoints set.
	 */
	public static final FullQualifiedName ET_END_POINT_FQN = new FullQualifiedName(NAMESPACE, ET_END_POINT);
	
	public static final String ES_SERVICES_NAME = "Services";
	/**
	 * The entity set name and NAV_TO_ENDPOINTS share the text "Endpoints", so the set and the
	 * Service type's navigation property have the same name.
	 */
	public static final String ES_ENDPOINTS_NAME = "Endpoints";
	
	public static final String NAV_TO_ENDPOINTS = "Endpoints";
	public static final String NAV_TO_SERVICE = "Service";
	
	public static final int SERVER_PAGING_LIMIT = 10;
	
	/**
	 * Resolves the set reached by following a navigation property from a starting set, using the
	 * binding declared on that start set. Only entity-set targets are handled. A missing binding
	 * and a non-set target both end in a 501 Not Implemented error.
	 */
	public static EdmEntitySet getNavigationTargetEntitySet(final EdmEntitySet startEdmEntitySet,
            final EdmNavigationProperty edmNavigationProperty)
            throws ODataApplicationException {
        EdmEntitySet navigationTargetEntitySet = null;

        final String navPropName = edmNavigationProperty.getName();
        final EdmBindingTarget edmBindingTarget = startEdmEntitySet.getRelatedBindingTarget(navPropName);

        // A null result means the start set declares no binding for this navigation property name.
        if (edmBindingTarget == null) {
            throw new ODataApplicationException(
                    "Not supported.",
                    HttpStatusCode.NOT_IMPLEMENTED.getStatusCode(),
                    Locale.ROOT);
        }

        // Any binding target that is not an entity set, such as a singleton, is rejected here.
        if (edmBindingTarget instanceof EdmEntitySet) {
            navigationTargetEntitySet = (EdmEntitySet) edmBindingTarget;
        } else {
            throw new ODataApplicationException(
                    "Not supported.",
                    HttpStatusCode.NOT_IMPLEMENTED.getStatusCode(),
                    Locale.ROOT);
        }

        return navigationTargetEntitySet;
    }
	
	/**
	 * Removes every single quote from each parameter's text in place and returns a new list
	 * holding the same parameter objects. Each parameter must be a UriParameterImpl for the cast
	 * to succeed.
	 */
	public static List<UriParameter> reformatUrl(List<UriParameter> uriParameters){
		List<UriParameter> formattedUrl = new ArrayList<UriParameter>();
		for(UriParameter parameter: uriParameters) {
			// Quotes are removed everywhere, not just at the ends, so 'o'k' becomes ok.
			String param = parameter.getText().replaceAll("'", "");
			((UriParameterImpl) parameter).setText(param);
			// Because the objects themselves were changed, the caller's original list shows the
			// stripped text as well.
			formattedUrl.add(parameter);
		}
		return formattedUrl;
		
	}
    
	/**
	 * Chooses the navigation property that an $expand item refers to, and returns null when
	 * nothing suitable is found.
	 */
	public static EdmNavigationProperty buildNavigationBinding(final EdmEntitySet responseEdmEntitySet,
            final ExpandItem expandItem) {
        EdmNavigationProperty edmNavigationProperty = null;

        // For $expand=*, only the first declared navigation binding of the response set is used.
        if (expandItem.isStar()) {
            // Set first suitable navigation property
            List<EdmNavigationPropertyBinding> bindings =
                    responseEdmEntitySet.getNavigationPropertyBindings();

            // With no bindings on the set, the result stays null.
            if (!bindings.isEmpty()) {
                EdmNavigationPropertyBinding binding = bindings.get(0);
                EdmElement property =
                        responseEdmEntitySet.getEntityType().getProperty(binding.getPath());

                // If the binding path names something other than a navigation property, the result
                // stays null.
                if (property instanceof EdmNavigationProperty) {
                    edmNavigationProperty = (EdmNavigationProperty) property;
                }
            }
        } else {
            // only first level expands are supported
            UriResource uriResource = expandItem.getResourcePath().getUriResourceParts().get(0);

            // Only the first path segment is read, and a non-navigation segment leaves the result
            // null.
            if (uriResource instanceof UriResourceNavigation) {
                edmNavigationProperty = ((UriResourceNavigation) uriResource).getProperty();
            }
        }

        return edmNavigationProperty;
    }
	
	 public static OdataSearchFilter getSearchFilter(List<UriParameter> keyPredicates, EdmEntityType edmEntityType) {
		 	OdataSearchFilter search = new OdataSearchFilter();
	        search.setLdapServiceQuery(getLdapSearchFilter(keyPredicates, edmEntityType));
	        // String.valueOf on the builder gives its contents, so empty or null predicates give
	        // an empty Postgres query.
	        search.setPostgresServiceQuery(String.valueOf(getPostgresSearchFilter(keyPredicates, edmEntityType)));
	        return search;
	 }
	 
	
	 /**
	  * Returns an empty builder for null or empty predicates. Entity types other than Service and
	  * Services match on the endpoint column. A Service key Id with text x'y gives
	  * S.PROPERTIES->>'Id'='x''y'; an Endpoint key URL with text u gives E.ENDPOINTS->>'URL'='u'.
	  */
	 public static StringBuilder getPostgresSearchFilter(List<UriParameter> keyPredicates, EdmEntityType edmEntityType) {
	        // Several predicates are appended one after another with nothing between them.
	        StringBuilder sb = new StringBuilder();
	        if (!CollectionUtils.isEmpty(keyPredicates)) {
	            for (UriParameter uriParameter : keyPredicates) {
	                if (!"Services".equals(edmEntityType.getName()) && !"Service".equals(edmEntityType.getName())) {
	                	sb.append("E.ENDPOINTS->>");
	                } else {
	                	sb.append("S.PROPERTIES->>");
	                }
	                // quotes are doubled so the value cannot leave the SQL string literal
	                sb.append("'").append(uriParameter.getName()).append("'").append("=").append("'")
	                        .append(String.valueOf(uriParameter.getText()).replace("'", "''")).append("'");
	             }
	        }
	    	return sb;
	    }
	 
	 /**
	  * Each predicate becomes (cn=value) from its text alone, and the parameter name is not used.
	  * For a Service key a*b, the result is the Service objectClass clause followed by (cn=a\2ab),
	  * all inside (&...).
	  */
	 public static String getLdapSearchFilter(List<UriParameter> keyPredicates, EdmEntityType edmEntityType) {
	        StringBuilder sb = new StringBuilder();
	        if (!CollectionUtils.isEmpty(keyPredicates)) {
	             for (UriParameter uriParameter : keyPredicates) {
	                 sb.append("(").append("cn").append("=").append(escapeLdapValue(uriParameter.getText())).append(")");
	             }
	        }
	    	return buildLdapFilterString(String.valueOf(sb), edmEntityType.getName());
	    }

	 // Escapes the characters that are special in LDAP filter values (RFC 4515)
	 private static String escapeLdapValue(String value) {
	        // A null value passes through unchanged as null.
	        if (value == null) {
	            return null;
	        }
	        // A single pass maps each special character to a backslash and two hex digits, so a(b)
	        // becomes a\28b\29. Backslashes added by the escape are never escaped again.
	        StringBuilder escaped = new StringBuilder();
	        for (char c : value.toCharArray()) {
	            switch (c) {
	                case '\\': escaped.append("\\5c"); break;
	                case '*': escaped.append("\\2a"); break;
	                case '(': escaped.append("\\28"); break;
	                case ')': escaped.append("\\29"); break;
	                case '\0': escaped.append("\\00"); break;
	                default: escaped.append(c);
	            }
	        }
	        return escaped.toString();
	 }
	 
	 /**
	  * Combines an objectClass alternation for the entity kind with the given filter under one
	  * AND. With an empty filter, a Service name gives only the wrapped class clause. An
	  * unrecognised name with an empty filter gives "(&)".
	  */
	 public static String buildLdapFilterString(String filter, String entityName) {
	        StringBuilder sb = new StringBuilder();
	        sb.append("(&");
	        if ("Services".equals(entityName) || "Service".equals(entityName)) {
	            sb.append("(|(objectClass=vmwLKUPServiceRegistration)(objectClass=vmwLKUPService))");
	        } else if ("Endpoints".equals(entityName) || "Endpoint".equals(entityName)) {
	            sb.append("(|(objectClass=vmwLKUPServiceEndpoint)(objectClass=vmwLKUPEndpointRegistration))");
	        }
	        // Null and empty filters are both skipped, so no empty term is appended.
	        if(StringUtils.isNotEmpty(filter))
	            sb.append(filter);
	        sb.append(")");
	        return sb.toString();
	 }
	 
}
