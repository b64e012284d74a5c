// Stand-in for the payroll base module's base constants (only those the project uses).
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

public class SWCBaseConstants {
    public static final DBRoute DB_ROUTE_SWC = DBRoute.of("swc");
}
