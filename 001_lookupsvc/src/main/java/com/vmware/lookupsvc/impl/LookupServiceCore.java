/*
 * Holds the one lookup core of the process. On first use it reads the node type from the first
 * line of a deployment file, builds the adapter list for that type, and initializes each adapter
 * with an empty map. find then passes a SearchFilter to the adapters in list order.
 */
package com.vmware.lookupsvc.impl;

import com.vmware.lookupsvc.ldap.adapter.LdapAdapter;
import com.vmware.lookupsvc.lsadapter.ILsAdapter;
import com.vmware.lookupsvc.lsadapter.LsException;
import com.vmware.lookupsvc.lsadapter.SearchFilter;
import com.vmware.lookupsvc.lsadapter.SearchResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookupServiceCore {
   
   private final Logger _log = LoggerFactory.getLogger(LookupServiceCore.class);

   /**
    * Filled and initialized once, in the constructor; find walks it in insertion order.
    */
   private List<ILsAdapter> lsAdapterList = new ArrayList<>();
   
   private static LookupServiceCore instance = null;
   /**
    * Only the first line of this file is read, as the node type.
    */
   private static String DEPLOYMENT_TYPE_FILE = "/etc/vmware/deployment.node.type";
   
   private static String DEPLOYMENT_TYPE_EMBEDDED = "embedded";
   private static String DEPLOYMENT_TYPE_MGMT = "management";
   private static String DEPLOYMENT_TYPE_INFRA = "infrastructure";
   
   /**
    * Null when the file can't be opened or read, or is empty, since readLine returns null at end
    * of file.
    */
   private String deploymentType;
   
   /**
    * Synchronized so that concurrent first calls build one core; the first call also does the file
    * read and the adapter setup.
    */
   public synchronized static LookupServiceCore getInstance() {
      if (instance == null) {
         instance = new LookupServiceCore();
      }
      return instance;
   }
   
   /**
    * 1. Identify Node type from deployment file
    * 2. Get list of adapters for the node type
    * 3. iterate through each adapter and initialize
    */
   private LookupServiceCore() {
      
      readNodeType(DEPLOYMENT_TYPE_FILE);
      
      addAdapters();
      
      initializeAdapters();
   }
   
   
   /**
    * Each adapter's answer replaces the one before, so the last adapter decides the result, and an
    * empty list gives null. An LsException from any adapter is wrapped in a new one and stops the
    * loop.
    */
   public SearchResult find(SearchFilter filter) throws LsException {
      
      SearchResult result = null;

      for (ILsAdapter adapter : this.lsAdapterList) {
         try {
            result = adapter.find(filter);
         } catch (LsException e) {
            throw new LsException(e);
         }
   
      }
      return result;
   }
   
   private void readNodeType(String filename) {
      
      BufferedReader br = null;
      
      try {
         br = new BufferedReader(new FileReader(filename));
         this.deploymentType = br.readLine();
         
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (br != null)
               br.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Adds the LDAP adapter for embedded and infrastructure nodes; management nodes get none.
    */
   private void addAdapters() {
      
      // The comparison ignores case but not surrounding whitespace. Any value other than these
      // three, or none when the node file is missing or empty, adds no adapter.
      if (DEPLOYMENT_TYPE_EMBEDDED.equalsIgnoreCase(deploymentType)) {
         this.lsAdapterList.add(new LdapAdapter());
      } else if (DEPLOYMENT_TYPE_INFRA.equalsIgnoreCase(deploymentType)){
         this.lsAdapterList.add(new LdapAdapter());
      } else if (DEPLOYMENT_TYPE_MGMT.equalsIgnoreCase(deploymentType)) {

      }
   }

   /**
    * All adapters share one empty map. An adapter whose initialize fails is printed and left in
    * the list, so find still calls it.
    */
   private void initializeAdapters() {
      Map<String, String> map = new HashMap<>();
      
      for (ILsAdapter adapter : this.lsAdapterList) {
         try {
            adapter.initialize(map);
         } catch (LsException e) {
            e.printStackTrace();
         }
      }
   }
   
}
