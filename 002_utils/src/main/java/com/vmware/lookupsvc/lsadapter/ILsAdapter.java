package com.vmware.lookupsvc.lsadapter;

import java.util.Map;

/**
 * A backend that holds service registrations and searches them.
 */
public interface ILsAdapter {

   void initialize(Map<String, String> initializeParams) throws LsException;

   SearchResult find(SearchFilter filter) throws LsException;
}
