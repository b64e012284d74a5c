// Stand-in for the host platform's system parameters: each key is read from the Java system property of the same name
// (e.g. -DSWC_HPDI_BIZDATABILL_ISAUTOCALCSUMMARY=false); unset keys are absent from the map.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {
    public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        for (String key : customParam.getSearchKeySet()) {
            String value = System.getProperty(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
