// Stand-in machinery: a field of an entity as the metadata files describe it (the plain property).
package standin;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class Prop implements IDataEntityProperty {
    /** text, int, long, decimal, bool, date, combo, ref, mulref, entry */
    public String kind;
    public String name;
    public String caption;
    public boolean must;
    /** referenced entity of ref and mulref */
    public String refEntity;
    /** row type of entry and mulref */
    public MainEntityType rowType;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mulref".equals(kind);
    }

    /** column of this field in its table; set for the few fixed ones */
    public String col;

    public String column() {
        return col != null ? col : "f" + name + ("ref".equals(kind) ? "id" : "");
    }
}
