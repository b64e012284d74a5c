// Stand-in for the host platform's multi base data collection: rows holding fbasedataid.
package kd.bos.dataentity.entity;

import kd.bos.entity.MainEntityType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(MainEntityType rowType) {
        super(rowType);
    }
}
