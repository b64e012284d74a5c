// Stand-in for the host platform's DateProp.
package kd.bos.entity.property;

import standin.Prop;

public class DateProp extends Prop {
}
