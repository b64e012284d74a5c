// Stand-in for the host platform's data set row: values by column name, any case.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object v = get(column);
        return v == null ? null : v.toString();
    }

    public Long getLong(String column) {
        Object v = get(column);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public Integer getInteger(String column) {
        Long v = getLong(column);
        return v == null ? null : v.intValue();
    }

    public BigDecimal getBigDecimal(String column) {
        Object v = get(column);
        return v == null ? null : new BigDecimal(v.toString());
    }
}
