// Stand-in for the HR master data app's person service: a person's primary org relation record.
package standin.hrpi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IHRPIPersonService {
    /** the current org relation record flagged primary, as a map; empty when the person has none */
    public Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        for (Map<String, Object> rel : new IHRPIDepempService().listEmpOrgrels(Collections.singletonList(personId))) {
            if (Boolean.TRUE.equals(rel.get("isprimary"))) {
                return rel;
            }
        }
        return new HashMap<>();
    }
}
