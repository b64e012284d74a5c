// Stand-in for the HR base module's data object utilities: copies property values from one object to another.
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {
    /** Copies every property except the ignored ones (the id included); entry rows are copied as new rows. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (ignoreProperties != null && ignoreProperties.contains(name)) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = rows.addNew();
                    copy(row, newRow, Collections.singleton("id"));
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
