import com.vmware.lookupsvc.OdataServiceTypes;
import com.vmware.lookupsvc.vapi.impl.ODataServiceProviderImpl;

/**
 * Stand-in for the vAPI host, which can't be had here: it does the host's part and no more. Each
 * command-line argument is an OData query; the answer is printed. README.md says how to start it.
 */
public class QueryHost {

   public static void main(String[] args) {
      ODataServiceProviderImpl provider = new ODataServiceProviderImpl();
      for (String query : args) {
         OdataServiceTypes.FilterSpec filter = new OdataServiceTypes.FilterSpec();
         filter.setOdataQuery(query);
         provider.list(filter, response -> System.out.println(query + "\n" + response.getOdataResponse() + "\n"));
      }
   }
}
