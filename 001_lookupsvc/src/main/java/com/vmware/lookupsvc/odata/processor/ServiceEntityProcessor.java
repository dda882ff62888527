/*
 * Serves the read side of the OData service for the Services and Endpoints sets; Olingo calls init
 * first and then readEntityCollection or readEntity for each request. Each read turns the first
 * URI segment and its key predicates into a search through LsOdataHandler and builds entities from
 * the SearchResult. It follows at most one navigation segment to the target set and attaches the
 * $expand items as inline links. It then serializes with a matching context URL and answers 200.
 * The create, update and delete calls each answer 501.
 */
package com.vmware.lookupsvc.odata.processor;

import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.odata.handler.LsOdataHandler;
import com.vmware.lookupsvc.odata.util.ODataServiceUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.olingo.commons.api.data.ContextURL;
import org.apache.olingo.commons.api.data.Entity;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.data.Link;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.edm.EdmEntityType;
import org.apache.olingo.commons.api.edm.EdmNavigationProperty;
import org.apache.olingo.commons.api.format.ContentType;
import org.apache.olingo.commons.api.http.HttpHeader;
import org.apache.olingo.commons.api.http.HttpStatusCode;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ODataApplicationException;
import org.apache.olingo.server.api.ODataRequest;
import org.apache.olingo.server.api.ODataResponse;
import org.apache.olingo.server.api.ServiceMetadata;
import org.apache.olingo.server.api.processor.EntityCollectionProcessor;
import org.apache.olingo.server.api.processor.EntityProcessor;
import org.apache.olingo.server.api.serializer.EntityCollectionSerializerOptions;
import org.apache.olingo.server.api.serializer.EntitySerializerOptions;
import org.apache.olingo.server.api.serializer.SerializerException;
import org.apache.olingo.server.api.serializer.SerializerResult;
import org.apache.olingo.server.api.uri.UriInfo;
import org.apache.olingo.server.api.uri.UriParameter;
import org.apache.olingo.server.api.uri.UriResource;
import org.apache.olingo.server.api.uri.UriResourceEntitySet;
import org.apache.olingo.server.api.uri.UriResourceNavigation;
import org.apache.olingo.server.api.uri.queryoption.ExpandItem;
import org.apache.olingo.server.api.uri.queryoption.ExpandOption;
import org.apache.olingo.server.core.uri.UriParameterImpl;

/**
 * Reads the Services and Endpoints entity sets: a whole set, one entity by key, navigation from one
 * entity to its related ones, and $expand of the related entities. Writes are not supported.
 */
public class ServiceEntityProcessor implements EntityCollectionProcessor, EntityProcessor {

   private final LsOdataHandler lsOdataHandler;

   /**
    * odata and serviceMetadata stay null until init, and both reads dereference them.
    */
   private OData odata;

   private ServiceMetadata serviceMetadata;

   public ServiceEntityProcessor(LsOdataHandler lsOdataHandler) {
      this.lsOdataHandler = lsOdataHandler;
   }

   @Override
   public void init(OData odata, ServiceMetadata serviceMetadata) {
      this.odata = odata;
      this.serviceMetadata = serviceMetadata;
   }

   /**
    * Services, Endpoints, or the collection a navigation from one entity leads to, such as
    * Services('id')/Endpoints.
    */
   @Override
   public void readEntityCollection(ODataRequest request, ODataResponse response, UriInfo uriInfo, ContentType responseFormat)
         throws ODataApplicationException, SerializerException {
      // Only the first two segments are used: the entity set, then an optional navigation. Any
      // further segment is not looked at.
      List<UriResource> parts = uriInfo.getUriResourceParts();
      UriResourceEntitySet source = (UriResourceEntitySet) parts.get(0);
      EdmEntitySet entitySet = source.getEntitySet();
      EntityCollection collection;
      // With no key segment, the empty key list searches the whole set.
      if (parts.size() == 1) {
         collection = lsOdataHandler.readEntitySetData(entitySet, search(entitySet, Collections.emptyList()));
      } else {
         // One search result feeds both the source entity and its related collection, so following
         // a navigation needs no second search.
         SearchResult out = search(entitySet, ODataServiceUtil.reformatUrl(source.getKeyPredicates()));
         Entity sourceEntity = lsOdataHandler.readEntityData(entitySet, out);
         EdmNavigationProperty navigation = ((UriResourceNavigation) parts.get(1)).getProperty();
         // entitySet now names the target, so expansion, the entity type and the context URL all
         // describe it. For example, Services('sso-1')/Endpoints serializes as the Endpoints set.
         entitySet = ODataServiceUtil.getNavigationTargetEntitySet(entitySet, navigation);
         collection = lsOdataHandler.getRelatedEntityCollection(sourceEntity, navigation.getType(), out);
      }

      ExpandOption expand = uriInfo.getExpandOption();
      // Expansion must come before serialization, because it adds the links that the serializer
      // inlines for the expand option.
      expand(entitySet, collection.getEntities(), expand);
      EdmEntityType type = entitySet.getEntityType();
      ContextURL context = ContextURL.with().entitySet(entitySet)
            .selectList(odata.createUriHelper().buildContextURLSelectList(type, expand, null)).build();
      SerializerResult result = odata.createSerializer(responseFormat).entityCollection(serviceMetadata, type, collection,
            EntityCollectionSerializerOptions.with().contextURL(context).expand(expand).build());
      respond(response, result, responseFormat);
   }

   /**
    * One entity by key, such as Services('id'), or the single entity a navigation leads to, such as
    * Endpoints('url')/Service.
    */
   @Override
   public void readEntity(ODataRequest request, ODataResponse response, UriInfo uriInfo, ContentType responseFormat)
         throws ODataApplicationException, SerializerException {
      List<UriResource> parts = uriInfo.getUriResourceParts();
      UriResourceEntitySet source = (UriResourceEntitySet) parts.get(0);
      EdmEntitySet entitySet = source.getEntitySet();
      SearchResult out = search(entitySet, ODataServiceUtil.reformatUrl(source.getKeyPredicates()));
      Entity entity = lsOdataHandler.readEntityData(entitySet, out);
      if (parts.size() > 1) {
         EdmNavigationProperty navigation = ((UriResourceNavigation) parts.get(1)).getProperty();
         entitySet = ODataServiceUtil.getNavigationTargetEntitySet(entitySet, navigation);
         // Only the first related entity is taken, which suits a single-valued navigation such as
         // Endpoints('url')/Service.
         entity = lsOdataHandler.getRelatedEntityCollection(entity, navigation.getType(), out).getEntities().get(0);
      }

      ExpandOption expand = uriInfo.getExpandOption();
      expand(entitySet, Collections.singletonList(entity), expand);
      EdmEntityType type = entitySet.getEntityType();
      ContextURL context = ContextURL.with().entitySet(entitySet)
            .selectList(odata.createUriHelper().buildContextURLSelectList(type, expand, null))
            .suffix(ContextURL.Suffix.ENTITY).build();
      SerializerResult result = odata.createSerializer(responseFormat).entity(serviceMetadata, type, entity,
            EntitySerializerOptions.with().contextURL(context).expand(expand).build());
      respond(response, result, responseFormat);
   }

   /** A node with no adapters finds nothing: the core gives null, read here as no registrations. */
   private SearchResult search(EdmEntitySet entitySet, List<UriParameter> keyPredicates) throws ODataApplicationException {
      // The filter comes from the key predicates and the entity type, so an empty key list builds
      // a filter over the whole set.
      SearchResult out = lsOdataHandler.getServiceStorageData(ODataServiceUtil.getSearchFilter(keyPredicates, entitySet.getEntityType()));
      return out == null ? new SearchResult() : out;
   }

   /**
    * Inlines into each entity the related entities of each expand item, found by the entity's own
    * key as in navigation. A service with no endpoints expands to an empty list, where navigation
    * to its Endpoints answers 404.
    */
   private void expand(EdmEntitySet entitySet, List<Entity> entities, ExpandOption expand) throws ODataApplicationException {
      if (expand == null) {
         return;
      }
      // Only the first key property is used, Id for Services or URL for Endpoints, and its value
      // is read as a String.
      String keyName = entitySet.getEntityType().getKeyPredicateNames().get(0);
      for (ExpandItem item : expand.getExpandItems()) {
         EdmNavigationProperty navigation = ODataServiceUtil.buildNavigationBinding(entitySet, item);
         for (Entity entity : entities) {
            // Each entity gets its own search for each expand item. Services?$expand=Endpoints
            // over three services therefore runs three searches beyond the one for the list.
            UriParameter key = new UriParameterImpl().setName(keyName).setText((String) entity.getProperty(keyName).getValue());
            SearchResult out = search(entitySet, Collections.singletonList(key));
            // The empty-collection shortcut applies only to collection navigations. A
            // single-valued one always goes through the handler.
            EntityCollection related = navigation.isCollection() && noEndpoints(out) ? new EntityCollection()
                  : lsOdataHandler.getRelatedEntityCollection(entity, navigation.getType(), out);
            Link link = new Link();
            link.setTitle(navigation.getName());
            if (navigation.isCollection()) {
               link.setInlineEntitySet(related);
            } else {
               // A single-valued navigation inlines only the first related entity.
               link.setInlineEntity(related.getEntities().get(0));
            }
            // The serializer finds a navigation link by its title, which is why the title is the
            // navigation's name.
            entity.getNavigationLinks().add(link);
         }
      }
   }

   private static boolean noEndpoints(SearchResult out) {
      // allMatch is true on an empty stream, so a result with no services at all also counts as
      // having no endpoints.
      return out.getServiceList().stream().allMatch(service -> service.getEndPointList().isEmpty());
   }

   /**
    * Every successful read answers 200 with the negotiated content type.
    */
   private static void respond(ODataResponse response, SerializerResult result, ContentType responseFormat) {
      response.setContent(result.getContent());
      response.setStatusCode(HttpStatusCode.OK.getStatusCode());
      response.setHeader(HttpHeader.CONTENT_TYPE, responseFormat.toContentTypeString());
   }

   @Override
   public void createEntity(ODataRequest request, ODataResponse response, UriInfo uriInfo, ContentType requestFormat,
         ContentType responseFormat) throws ODataApplicationException {
      throw notSupported();
   }

   @Override
   public void updateEntity(ODataRequest request, ODataResponse response, UriInfo uriInfo, ContentType requestFormat,
         ContentType responseFormat) throws ODataApplicationException {
      throw notSupported();
   }

   @Override
   public void deleteEntity(ODataRequest request, ODataResponse response, UriInfo uriInfo) throws ODataApplicationException {
      throw notSupported();
   }

   /**
    * 501 tells the client the operation is not implemented, as opposed to a bad request.
    */
   private static ODataApplicationException notSupported() {
      return new ODataApplicationException("Not supported.", HttpStatusCode.NOT_IMPLEMENTED.getStatusCode(), Locale.ROOT);
   }
}
