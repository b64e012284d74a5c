// Stand-in machinery: a stored record as the map other apps' services answer (plain fields by name, references as <name>_id).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class Rows {
    private Rows() {
    }

    public static Map<String, Object> toMap(DynamicObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", o.getPkValue());
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            Prop prop = (Prop) p;
            if (!"id".equals(prop.name) && !prop.isCollection()) {
                String key = "ref".equals(prop.kind) ? prop.name + "_id" : prop.name;
                map.put(key, o.get(key));
            }
        }
        return map;
    }
}
