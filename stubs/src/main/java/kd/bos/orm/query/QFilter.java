// Stand-in for the host platform's QFilter: a condition on a property path, evaluated in Java on loaded objects.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Prop;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** nested conditions, each {"and"|"or", QFilter}, applied left to right */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject obj) {
        boolean result = matches(obj);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(obj);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean matches(DynamicObject obj) {
        List<Object> found = values(obj, property);
        if ("is null".equals(cp)) {
            return found.stream().allMatch(v -> v == null || "".equals(norm(v)) || "0".equals(norm(v)));
        }
        if ("is not null".equals(cp)) {
            return found.stream().anyMatch(v -> v != null && !"".equals(norm(v)) && !"0".equals(norm(v)));
        }
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        for (Object v : found) {
            if (matchOne(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchOne(Object v) {
        switch (cp) {
            case "=":
                return v != null && norm(v).equals(norm(value));
            case "!=":
            case "<>":
                // A null value passes != and <> here, and not in below, whereas in SQL, which the
                // platform turns its filters into, a NULL column matches no comparison.
                return v == null || !norm(v).equals(norm(value));
            case "in":
            case "not in":
                boolean in = false;
                for (Object item : items(value)) {
                    in |= v != null && norm(v).equals(norm(item));
                }
                return "in".equals(cp) == in;
            default:
                if (v == null || value == null) {
                    return false;
                }
                int c = compare(v, value);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return norm(a).compareTo(norm(b));
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return Collections.singletonList(value);
    }

    /** the string form values compare by: booleans as 1/0, references by their id */
    static String norm(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof DynamicObject) {
            return norm(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        String s = v.toString();
        return "true".equals(s) ? "1" : "false".equals(s) ? "0" : s;
    }

    /** the values found at a path, a path through a collection giving one value per row */
    static List<Object> values(DynamicObject obj, String path) {
        List<Object> current = new ArrayList<>(Collections.singletonList(obj));
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            boolean idNext = i == segs.length - 2 && "id".equals(segs[i + 1]);
            boolean refId = false;
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (!(o instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject d = (DynamicObject) o;
                Prop p = d.getDataEntityType().prop(segs[i]);
                refId = p != null && "ref".equals(p.kind) && (idNext || i == segs.length - 1);
                Object v = d.get(refId ? segs[i] + "_id" : segs[i]);
                if (v instanceof Collection) {
                    next.addAll((Collection<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
            if (refId) {
                break;
            }
        }
        return current;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + nests.stream().map(n -> " " + n[0] + " (" + n[1] + ")").reduce("", String::concat);
    }
}
