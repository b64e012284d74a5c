// Stand-in machinery: the host's database, one embedded H2 database; entity x is table t_x, field f column ff.
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.entity.MainEntityType;

public final class Store {
    /** JDBC URL setting; default a file database under target/ */
    public static final String URL_KEY = "standin.db.url";
    private static final ThreadLocal<Connection> PLAIN = new ThreadLocal<>();
    private static volatile boolean ready;

    private Store() {
    }

    public static Connection open() {
        try {
            return DriverManager.getConnection(System.getProperty(URL_KEY, "jdbc:h2:file:./target/standin-db"), "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the thread's transaction connection, else its own auto-commit one */
    public static Connection connection() {
        if (!ready) {
            init();
        }
        Connection tx = TX.currentConnection();
        if (tx != null) {
            return tx;
        }
        try {
            if (PLAIN.get() == null || PLAIN.get().isClosed()) {
                PLAIN.set(open());
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return PLAIN.get();
    }

    /** creates the tables of every entity whose metadata is on the class path */
    public static synchronized void init() {
        if (ready) {
            return;
        }
        try (Connection c = open(); Statement st = c.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS standin_seq START WITH 100000");
            for (String name : Meta.allNames()) {
                createTable(st, Meta.get(name), false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        ready = true;
    }

    private static void createTable(Statement st, MainEntityType t, boolean child) throws SQLException {
        st.execute("CREATE TABLE IF NOT EXISTS " + t.getTable() + " (fid BIGINT PRIMARY KEY)");
        if (child) {
            st.execute("ALTER TABLE " + t.getTable() + " ADD COLUMN IF NOT EXISTS fparentid BIGINT");
            st.execute("ALTER TABLE " + t.getTable() + " ADD COLUMN IF NOT EXISTS fseq INT");
        }
        for (Prop p : props(t)) {
            if (p.isCollection()) {
                createTable(st, p.rowType, true);
            } else {
                st.execute("ALTER TABLE " + t.getTable() + " ADD COLUMN IF NOT EXISTS " + p.column() + " " + sqlType(p));
            }
        }
    }

    private static String sqlType(Prop p) {
        switch (p.kind) {
            case "int":
                return "INT";
            case "long":
            case "ref":
                return "BIGINT";
            case "decimal":
                return "DECIMAL(23,10)";
            case "bool":
                return "CHAR(1) DEFAULT '0'";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR";
        }
    }

    static List<Prop> props(MainEntityType t) {
        List<Prop> list = new ArrayList<>();
        for (IDataEntityProperty p : t.getProperties()) {
            if (!"id".equals(p.getName())) {
                list.add((Prop) p);
            }
        }
        return list;
    }

    public static long newId() {
        try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR standin_seq")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** one record with its entries, or null */
    public static DynamicObject load(String entity, long id) {
        List<DynamicObject> rows = read(Meta.get(entity), null, "fid = ?", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** every record of the entity, with its entries */
    public static List<DynamicObject> loadAll(String entity) {
        return read(Meta.get(entity), null, null);
    }

    /** rows of a table; for an entry table, parents receives each row's parent id */
    private static List<DynamicObject> read(MainEntityType t, Map<Long, Long> parents, String where, Object... args) {
        Map<Long, DynamicObject> byId = new LinkedHashMap<>();
        boolean child = parents != null;
        String sql = "SELECT * FROM " + t.getTable() + (where == null ? "" : " WHERE " + where) + " ORDER BY " + (child ? "fseq, fid" : "fid");
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DynamicObject o = new DynamicObject(t);
                    o.set("id", rs.getLong("fid"));
                    for (Prop p : props(t)) {
                        if (!p.isCollection()) {
                            o.set(p.name, column(rs, p));
                        }
                    }
                    byId.put(rs.getLong("fid"), o);
                    if (child) {
                        parents.put(rs.getLong("fid"), rs.getLong("fparentid"));
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        for (Prop p : props(t)) {
            if (!p.isCollection()) {
                continue;
            }
            Map<Long, Long> kidParents = new HashMap<>();
            List<DynamicObject> kids = read(p.rowType, kidParents, "fparentid = ANY(?)", (Object) byId.keySet().toArray(new Long[0]));
            for (DynamicObject o : byId.values()) {
                o.getDynamicObjectCollection(p.name);
            }
            for (DynamicObject kid : kids) {
                DynamicObject parent = byId.get(kidParents.get((Long) kid.getPkValue()));
                parent.getDynamicObjectCollection(p.name).add(kid);
            }
        }
        return new ArrayList<>(byId.values());
    }

    private static Object column(ResultSet rs, Prop p) throws SQLException {
        String col = p.column();
        switch (p.kind) {
            case "bool":
                return "1".equals(rs.getString(col));
            case "date":
                Timestamp ts = rs.getTimestamp(col);
                return ts == null ? null : new Date(ts.getTime());
            case "ref":
                return rs.getLong(col);
            default:
                return rs.getObject(col);
        }
    }

    /** inserts or updates the record and rewrites its entries */
    public static void save(DynamicObject o) {
        long id = o.getLong("id");
        boolean exists = id != 0 && exists(o.getDataEntityType().getTable(), id);
        if (id == 0) {
            o.set("id", newId());
        }
        write(o, exists, 0L, 0);
    }

    private static boolean exists(String table, long id) {
        try (PreparedStatement ps = connection().prepareStatement("SELECT 1 FROM " + table + " WHERE fid = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(DynamicObject o, boolean exists, long parentId, int seq) {
        MainEntityType t = o.getDataEntityType();
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (Prop p : props(t)) {
            if (!p.isCollection()) {
                cols.add(p.column());
                vals.add(toSql(p, "ref".equals(p.kind) ? o.get(p.name + "_id") : o.get(p.name)));
            }
        }
        if (parentId != 0) {
            cols.add("fparentid");
            vals.add(parentId);
            cols.add("fseq");
            vals.add(seq);
        }
        long id = o.getLong("id");
        String sql;
        if (exists) {
            sql = "UPDATE " + t.getTable() + " SET " + String.join(" = ?, ", cols) + (cols.isEmpty() ? "fid = fid" : " = ?") + " WHERE fid = ?";
        } else {
            cols.add(0, "fid");
            sql = "INSERT INTO " + t.getTable() + " (" + String.join(", ", cols) + ") VALUES (" + "?, ".repeat(cols.size() - 1) + "?)";
        }
        if (exists) {
            vals.add(id);
        } else {
            vals.add(0, id);
        }
        execute(sql, vals.toArray());
        for (Prop p : props(t)) {
            if (p.isCollection() && o.containsProperty(p.name)) {
                delete(p.rowType, "fparentid = ?", id);
                int i = 0;
                for (DynamicObject row : (DynamicObjectCollection) o.get(p.name)) {
                    if (row.getLong("id") == 0) {
                        row.set("id", newId());
                    }
                    write(row, false, id, ++i);
                }
            }
        }
    }

    /** deletes the records matching the condition, with their entries */
    public static void delete(MainEntityType t, String where, Object arg) {
        for (Prop p : props(t)) {
            if (p.isCollection()) {
                delete(p.rowType, "fparentid IN (SELECT fid FROM " + t.getTable() + " WHERE " + where + ")", arg);
            }
        }
        execute("DELETE FROM " + t.getTable() + " WHERE " + where, arg);
    }

    private static Object toSql(Prop p, Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        return v instanceof BigDecimal || v instanceof Number || v == null ? v : v.toString();
    }

    public static int execute(String sql, Object... args) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
