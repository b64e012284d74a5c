// Stand-in for the payroll base module's permission helper. Setting: system property standin.permission.orgs
// (comma-separated admin org ids the user may see); unset means all organizations.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class SWCPermissionServiceHelper {
    public static AuthorizedOrgResult getAuthorizedAdminOrgs(String appId, String entityName, String permItemId, String propKey) {
        String orgs = System.getProperty("standin.permission.orgs");
        if (orgs == null || orgs.isBlank()) {
            return new AuthorizedOrgResult(true, new ArrayList<>());
        }
        List<Long> ids = new ArrayList<>();
        for (String id : orgs.split(",")) {
            if (!id.isBlank()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return new AuthorizedOrgResult(false, ids);
    }
}
