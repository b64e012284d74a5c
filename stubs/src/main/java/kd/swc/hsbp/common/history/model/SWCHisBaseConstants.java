// Stand-in for the payroll base module's history constants: record datastatus "-1" discarded (invalid);
// "0" pending, "1" effective, "2" expired (valid).
package kd.swc.hsbp.common.history.model;

import java.util.List;

public class SWCHisBaseConstants {
    public static List<String> getValidStatus() {
        return List.of("0", "1", "2");
    }

    public static List<String> getInValidStatus() {
        return List.of("-1");
    }
}
