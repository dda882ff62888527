/*
 * Builds a ServiceInfo with one endpoint, clones it and sets Version on the clone. It prints the
 * endpoint as JSON and its sslTrust read back as a flat array. It then compares the original and
 * clone lists and builds a registration create spec from the changed service.
 */
import com.vmware.lookupsvc.lsadapter.ServiceInfo;
import com.vmware.lookupsvc.lsadapter.utils.ComparisonUtils;
import com.vmware.lookupsvc.lsadapter.utils.JsonUtils;
import com.vmware.lookupsvc.lsadapter.utils.ServiceInfoUtils;
import com.vmware.lookupsvc.lsadapter.utils.ServiceRegistrationTypesFactory;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.util.List;
import java.util.Map;

/** A short run through the lsadapter.utils library; README.md says how to start it. */
public class UtilsExample {

   public static void main(String[] args) throws Exception {
      // sslTrust is held as one JSON array string, the same form LdapAdapter stores.
      Map<String, String> endpoint = Map.of("URL", "https://localhost:443/sts", "type", "sts",
            "sslTrust", JsonUtils.arrayToJson(List.of("cert1", "cert2")));
      ServiceInfo before = ServiceInfoUtils.createServiceInfo("svc1", Map.of("Version", "1.0"), List.of(endpoint));
      ServiceInfo after = ServiceInfoUtils.clone(before);
      after.addService("Version", "2.0");

      System.out.println("endpoint as JSON: " + JsonUtils.mapToJson(endpoint));
      System.out.println("sslTrust back from JSON: " + JsonUtils.jsonToFlatArray(endpoint.get("sslTrust")));

      ComparisonUtils.ComparisonResult<ServiceInfo> diff = ServiceInfoUtils.compare(List.of(before), List.of(after));
      System.out.println("equal: " + diff.equalObjects.size() + ", changed: " + diff.changedObjects.size());

      ServiceRegistration.CreateSpec spec = ServiceRegistrationTypesFactory.buildCreateSpec(after);
      // Index zero reads the single endpoint given to createServiceInfo.
      System.out.println("create spec version " + spec.getServiceVersion() + ", endpoint "
            + spec.getServiceEndpoints()[0].getUrl());
   }
}
