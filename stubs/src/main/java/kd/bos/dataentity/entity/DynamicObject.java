// Stand-in for the host platform's DynamicObject: values by property, dotted paths, references read when first walked.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import standin.Prop;
import standin.Store;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public MainEntityType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            String head = path.substring(0, dot);
            String rest = path.substring(dot + 1);
            Prop p = prop(head);
            if ("id".equals(rest) && "ref".equals(p.kind)) {
                return get(head + "_id");
            }
            Object v = get(head);
            return v instanceof DynamicObject ? ((DynamicObject) v).get(rest) : null;
        }
        if ("id".equalsIgnoreCase(path)) {
            return getPkValue();
        }
        if (path.endsWith("_id") && type.prop(path.substring(0, path.length() - 3)) != null) {
            Object raw = values.get(path.substring(0, path.length() - 3).toLowerCase());
            return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw == null ? 0L : raw;
        }
        Prop p = prop(path);
        String key = p.name.toLowerCase();
        Object v = values.get(key);
        if ("ref".equals(p.kind) && v instanceof Long) {
            v = (Long) v == 0L ? null : Store.load(p.refEntity, (Long) v);
            values.put(key, v);
        } else if (v == null && p.isCollection()) {
            v = "mulref".equals(p.kind) ? new MulBasedataDynamicObjectCollection(p.rowType)
                    : new DynamicObjectCollection(p.rowType);
            values.put(key, v);
        }
        return v;
    }

    public void set(String name, Object value) {
        if ("id".equalsIgnoreCase(name)) {
            values.put("id", value == null ? 0L : toLong(value));
            return;
        }
        if (name.endsWith("_id") && type.prop(name.substring(0, name.length() - 3)) != null) {
            name = name.substring(0, name.length() - 3);
            value = value == null ? null : toLong(value);
        }
        Prop p = prop(name);
        values.put(p.name.toLowerCase(), convert(p, value));
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            // booleans are stored as '1'/'0'
            return (Boolean) v ? "1" : "0";
        }
        return v == null ? null : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        return v == null || "".equals(v) ? 0L : toLong(v);
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** whether the property is set on this object (raw, without loading) */
    public boolean containsProperty(String name) {
        // This stub answers whether a value was stored under the name, unlike the platform, which
        // answers whether the entity type has that property.
        return values.containsKey(name.toLowerCase());
    }

    private Prop prop(String name) {
        Prop p = type.prop(name);
        if (p == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        return p;
    }

    private static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        return v instanceof Number ? ((Number) v).longValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0)
                : Long.parseLong(v.toString().trim());
    }

    private static Object convert(Prop p, Object v) {
        if (v == null || (v instanceof String && ((String) v).isEmpty() && !"text".equals(p.kind) && !"combo".equals(p.kind))) {
            return "bool".equals(p.kind) ? Boolean.FALSE : null;
        }
        switch (p.kind) {
            case "ref":
                return v instanceof DynamicObject ? v : toLong(v);
            case "entry":
            case "mulref":
                DynamicObjectCollection coll = "mulref".equals(p.kind) ? new MulBasedataDynamicObjectCollection(p.rowType)
                        : new DynamicObjectCollection(p.rowType);
                coll.addAll((DynamicObjectCollection) v);
                return coll;
            case "bool":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "int":
                return (int) toLong(v);
            case "long":
                return toLong(v);
            case "decimal":
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case "date":
                return v instanceof Date ? v : parseDate(v.toString());
            default:
                return v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : v.toString();
        }
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
