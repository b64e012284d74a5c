// Stand-in for the host platform's operation plug-in base: the host hands it the objects, the option and the result.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option;
    private OperationResult operationResult;

    /** set by the host before the operation runs */
    public void init(OperateOption option, OperationResult operationResult) {
        this.option = option;
        this.operationResult = operationResult;
    }

    protected OperateOption getOption() {
        return option;
    }

    protected OperationResult getOperationResult() {
        return operationResult;
    }

    /** runs the operation on the objects */
    public abstract void execute(DynamicObject[] dataEntities);
}
