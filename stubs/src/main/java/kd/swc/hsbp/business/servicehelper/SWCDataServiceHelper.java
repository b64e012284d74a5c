// Stand-in for the payroll base module's ORM helper: loads an entity's records from the stand-in store and
// keeps those matching the filters; the select string is not needed, whole objects are loaded.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SWCDataServiceHelper {
    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : Store.loadAll(entityName)) {
            boolean match = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                match &= f == null || f.test(obj);
            }
            if (match) {
                found.add(obj);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) o.get(words[0]),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            found.sort(order);
        }
        return (top >= 0 && found.size() > top ? found.subList(0, top) : found).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] found = query(selectProperties, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, Long.parseLong(pk.toString()));
    }

    public DynamicObject generateDynamicObject(Object pk, String selectProperties) {
        return queryOne(pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : query(selectFields, filters)) {
            Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String field : selectFields.split(",")) {
                row.put(field.trim(), obj.get(field.trim()));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public Object[] save(DynamicObject[] objects) {
        Object[] pks = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            Store.save(objects[i]);
            pks[i] = objects[i].getPkValue();
        }
        return pks;
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject obj : query("id", filters)) {
            Store.delete(obj.getDataEntityType(), "fid = ?", obj.getPkValue());
        }
    }
}
