/*
 * Turns a lookup-service registration filter into a SearchFilter. Each non-blank service field is
 * copied as a service filter under a fixed key. The endpoint fields are copied as endpoint
 * filters. A null filter yields an empty SearchFilter.
 */
package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.vim.lookup.ServiceRegistrationTypes;

import org.apache.commons.lang3.StringUtils;

public class SearchFilterFactory {
	
	public static SearchFilter createSearchFilter(ServiceRegistrationTypes.Filter filter) {
		SearchFilter sf = new SearchFilter();
		
		// A null filter is not an error: the caller gets a new SearchFilter with nothing added.
		if ( filter == null ){
			return sf;
		}
		
		String nodeId = filter.getNodeId();
		// isBlank is true for null, empty and whitespace-only strings, so a node id of "  " adds
		// no NodeId filter.
		if ( !StringUtils.isBlank(nodeId) ){
			sf.addServiceFilter("NodeId", nodeId);
		}
		String product  = filter.getServiceProduct();
		if(!StringUtils.isBlank(product)){
			sf.addServiceFilter("Product", product);
		}
		
		String siteId  = filter.getSiteId();
		if(!StringUtils.isBlank(siteId)){
			sf.addServiceFilter("SiteId", siteId);
		}
		
		
		String type  = filter.getServiceType();
		if(!StringUtils.isBlank(type)){
			sf.addServiceFilter("Type", type);
		}
		
		
		Boolean searchAllSsoDomains = filter.getSearchAllSsoDomains();
		// Unlike the strings, false is still added, as "false"; only an unset (null) flag is
		// skipped.
		if ( searchAllSsoDomains != null  ){
			sf.addServiceFilter("searchAllSsoDomains", searchAllSsoDomains.toString());
		}
		
		// The endpoint keys "sslTrust", "type" and "Protocol" are the same keys buildServiceInfo
		// writes into each EndpointInfo.
		String epTrustAnchor = filter.getEndpointTrustAnchor();
		if ( !StringUtils.isBlank(epTrustAnchor) ){
			sf.addEndpointFilter("sslTrust", epTrustAnchor);
		}
		
		String epType = filter.getEndpointType();
		if (!StringUtils.isBlank(epType)){
			sf.addEndpointFilter("type", epType);
		}
		
		String epProtocol = filter.getEndpointProtocol();
		if (!StringUtils.isBlank(epProtocol)){
			sf.addEndpointFilter("Protocol", epProtocol);
		}
		return sf;
		
	}

}
