/*
 * Flattens lookup-service registration records into key/value form. buildSearchResult passes each
 * Info, in array order, to buildServiceInfo. buildServiceInfo copies fixed fields under fixed
 * keys, then the service attributes, and then builds one EndpointInfo per endpoint.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.EndpointInfo;
import com.vmware.lookupsvc.lsadapter.SearchResult;
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultInfoFactory {

	private static final Logger logger = LoggerFactory.getLogger(SearchResultInfoFactory.class);
	
	public static SearchResult buildSearchResult(ServiceRegistration.Info[] searchInfo){
		SearchResult searchResultInfo = new SearchResult();
		// A null array gives an empty SearchResult rather than an exception.
		if (searchInfo == null ){
			return searchResultInfo;
		}
		for (ServiceRegistration.Info info : searchInfo){
			searchResultInfo.addServiceInfo(buildServiceInfo(info));
		}
		
		return searchResultInfo;
	}
	
	
	public static ServiceInfo buildServiceInfo(ServiceRegistration.Info info){
		ServiceInfo serviceInfo = new ServiceInfo();
		// Getter results are passed on without null checks; only the service type, the attribute
		// and endpoint arrays, and each endpoint's type and sslTrust are checked.
		serviceInfo.addService("NodeId", info.getNodeId());
		serviceInfo.addService("Id", info.getServiceId());
		// Type and Product both come from the service type object, so both are skipped when it is
		// null.
		if (info.getServiceType() != null ){
			serviceInfo.addService("Type", info.getServiceType().getType());
			serviceInfo.addService("Product", info.getServiceType().getProduct());
		}
		
		serviceInfo.addService("Version", info.getServiceVersion());
		serviceInfo.addService("OwnerId", info.getOwnerId());
		serviceInfo.addService("SiteId", info.getSiteId());
		serviceInfo.addService("serviceNameDefault", info.getServiceNameDefault());
		serviceInfo.addService("serviceNameResourceKey",
				info.getServiceNameResourceKey());
		serviceInfo.addService("serviceDescriptionDefault",
				info.getServiceDescriptionDefault());
		serviceInfo.addService("serviceDescriptionResourceKey",
				info.getServiceDescriptionResourceKey());
		serviceInfo.addService("vendorNameDefault", info.getVendorNameDefault());
		serviceInfo.addService("vendorNameResourceKey",
				info.getVendorNameResourceKey());
		serviceInfo.addService("vendorProductInfoDefault",
				info.getVendorProductInfoDefault());
		serviceInfo.addService("vendorProductInfoResourceKey",
				info.getVendorProductInfoResourceKey());
		
		// Free-form attributes are added after the fixed keys, under whatever keys the
		// registration carries.
		if (info.getServiceAttributes() != null ) {
			for (ServiceRegistration.Attribute attr : info.getServiceAttributes() ){
				serviceInfo.addService(attr.getKey(), attr.getValue());
			}
		}
		
		if ( info.getServiceEndpoints() != null ){
			for ( ServiceRegistration.Endpoint endpoint : info.getServiceEndpoints() ){
				EndpointInfo endpointInfo = new EndpointInfo();
				if (endpoint.getEndpointType() != null) {
					endpointInfo.addEndpointAttr("Protocol", endpoint.getEndpointType().getProtocol());
					endpointInfo.addEndpointAttr("type", endpoint.getEndpointType().getType());
				}
				
				// The trust array becomes one JSON array string, e.g. two certificates c1, c2 give
				// ["c1","c2"], which JsonUtils.jsonToFlatArray can turn back into a list.
				if (endpoint.getSslTrust() != null ){
					endpointInfo.addEndpointAttr("sslTrust", JsonUtils.arrayToJson(Arrays.asList(endpoint.getSslTrust())));
				}
				
				// The URL is added for every endpoint, as its string form, without a null check.
				endpointInfo.addEndpointAttr("URL", endpoint.getUrl().toString());
				
				// Endpoint attributes come after the built-in endpoint keys.
				if (endpoint.getEndpointAttributes() != null ){
					for (ServiceRegistration.Attribute attr : endpoint.getEndpointAttributes() )
					{
						endpointInfo.addEndpointAttr(attr.getKey(), attr.getValue());
					}
				}
				
				serviceInfo.addEndpoint(endpointInfo);
			}
			
		} else {
			// With no endpoints, the ServiceInfo is still returned, holding only service keys.
			logger.info("Search summary endpoints list is null");
		}
		
		
		return serviceInfo;
	}
}
