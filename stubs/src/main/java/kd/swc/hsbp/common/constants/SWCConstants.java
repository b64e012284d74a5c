// Stand-in for the payroll base module's constants (only those the project uses).
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

public class SWCConstants {
    public static final DBRoute SWC_ROUETE = DBRoute.of("swc");
}
