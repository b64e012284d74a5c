// Stand-in for the host platform's base data property: a reference to another entity's record.
package kd.bos.entity.property;

import standin.Prop;

public class BasedataProp extends Prop {
    public String getBaseEntityId() {
        return refEntity;
    }
}
