// Stand-in for the host platform's entity type: name, table and properties read from the metadata files.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import standin.Prop;

public class MainEntityType {
    private final String name;
    private final String table;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private String caption;
    private Map<String, String> operations = Map.of();

    public MainEntityType(String name, String table) {
        this.name = name;
        this.table = table;
        Prop id = new Prop();
        id.kind = "long";
        id.name = "id";
        id.caption = "id";
        properties.add(id);
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getPrimaryKey() {
        return properties.get(0);
    }

    public Prop prop(String field) {
        return (Prop) properties.get(field);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Map<String, String> getOperations() {
        return operations;
    }

    public void setOperations(Map<String, String> operations) {
        this.operations = operations;
    }
}
