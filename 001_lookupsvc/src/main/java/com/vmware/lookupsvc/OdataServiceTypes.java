package com.vmware.lookupsvc;

/**
 * The request and answer types of OdataServiceProvider.
 */
public interface OdataServiceTypes {

   /** Holds the OData query, such as .../LookupService.svc/Services('id1'). */
   class FilterSpec {
      private String odataQuery;

      public String getOdataQuery() {
         return odataQuery;
      }

      public void setOdataQuery(String odataQuery) {
         this.odataQuery = odataQuery;
      }
   }

   /** Holds the OData answer as text. */
   class Response {
      private String odataResponse;

      public String getOdataResponse() {
         return odataResponse;
      }

      public void setOdataResponse(String odataResponse) {
         this.odataResponse = odataResponse;
      }
   }
}
