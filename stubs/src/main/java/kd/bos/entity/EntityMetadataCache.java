// Stand-in for the host platform's metadata cache: serves the entity types of standin.Meta.
package kd.bos.entity;

import standin.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.get(entityNumber);
    }
}
