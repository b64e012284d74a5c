// Stand-in for the host platform's form data model: the data entity and its change tracking.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();

    boolean getDataChanged();

    Object getChangeDesc();
}
