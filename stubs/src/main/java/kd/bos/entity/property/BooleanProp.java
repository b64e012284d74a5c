// Stand-in for the host platform's BooleanProp.
package kd.bos.entity.property;

import standin.Prop;

public class BooleanProp extends Prop {
}
