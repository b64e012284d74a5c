// Stand-in machinery: a form data model holding one data entity and settable change flags.
package standin.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class StandInDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private Object changeDesc;

    public StandInDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public Object getChangeDesc() {
        return changeDesc;
    }

    public void setChangeDesc(Object changeDesc) {
        this.changeDesc = changeDesc;
    }
}
