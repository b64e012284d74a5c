// Stand-in machinery: a form view over one data entity; tips and control visibility are kept to be read back,
// operations run (and are recorded in order) through OperationServiceHelper on the model's entity.
package standin.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class StandInFormView implements IFormView {
    private final StandInDataModel model;
    private final List<String> tipNotifications = new ArrayList<>();
    private final Map<String, Boolean> visibility = new HashMap<>();
    private final List<String> invokedOperations = new ArrayList<>();

    public StandInFormView(DynamicObject dataEntity) {
        this.model = new StandInDataModel(dataEntity);
    }

    @Override
    public StandInDataModel getModel() {
        return model;
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    /** Visibility last set for a control; null when never set. */
    public Boolean getVisible(String key) {
        return visibility.get(key);
    }

    /** Operation keys invoked on this view, in order. */
    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        invokedOperations.add(operationKey);
        DynamicObject dataEntity = model.getDataEntity();
        return OperationServiceHelper.executeOperate(operationKey, dataEntity.getDataEntityType().getName(),
                new DynamicObject[]{dataEntity}, option);
    }
}
