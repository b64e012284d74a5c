// Stand-in for the host platform's sharding filter operators (only those the project uses).
package kd.bos.xdb.sharding.sql;

public enum FilterType {
    eq, in_range
}
