// Stand-in for the host platform's sharding hint condition (column, operator, value); unused by the single database.
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {
    public HintCondition(String field, FilterType filterType, Object value) {
    }
}
