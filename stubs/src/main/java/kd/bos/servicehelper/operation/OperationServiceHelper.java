// Stand-in for the host platform's operation service: save (must-input check, then store), modify, and
// the operation classes the entity metadata names.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import standin.Prop;
import standin.Store;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        // The save branch checks only must-input fields, then stores each row that passes; it runs
        // none of the entity's operation plug-ins or validators, unlike the platform's save
        // operation, which runs them.
        if ("save".equals(operationKey)) {
            for (DynamicObject obj : dataEntities) {
                String missing = missingMustInput(type, obj);
                if (missing != null) {
                    result.addError(obj.getPkValue(), "“" + missing + "”不能为空。");
                } else {
                    Store.save(obj);
                }
            }
        } else if (!"modify".equals(operationKey)) {
            String className = type.getOperations().get(operationKey);
            if (className == null) {
                throw new IllegalArgumentException(entityNumber + " has no operation " + operationKey);
            }
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                plugIn.init(option, result);
                plugIn.execute(dataEntities);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    private static String missingMustInput(MainEntityType type, DynamicObject obj) {
        for (IDataEntityProperty property : type.getProperties()) {
            Prop p = (Prop) property;
            Object v = p.must ? obj.get("ref".equals(p.kind) ? p.name + "_id" : p.name) : null;
            if (p.must && (v == null || "".equals(v.toString().trim()) || Long.valueOf(0L).equals(v))) {
                return p.caption;
            }
        }
        return null;
    }
}
