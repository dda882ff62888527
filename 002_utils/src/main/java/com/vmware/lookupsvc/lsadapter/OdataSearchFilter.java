package com.vmware.lookupsvc.lsadapter;

/**
 * A search built from an OData request: the same match as an LDAP filter and as a Postgres
 * condition, one for each backend.
 */
public class OdataSearchFilter extends SearchFilter {

   private String ldapServiceQuery;

   private String postgresServiceQuery;

   public String getLdapServiceQuery() {
      return ldapServiceQuery;
   }

   public void setLdapServiceQuery(String ldapServiceQuery) {
      this.ldapServiceQuery = ldapServiceQuery;
   }

   public void setPostgresServiceQuery(String postgresServiceQuery) {
      this.postgresServiceQuery = postgresServiceQuery;
   }
}
