/*
 * Describes one column of a dynamic entry grid as a property map. The nested Builder starts from
 * key, name and a TEXT column type, each call adds or overwrites one property and returns the
 * builder for chaining, and build hands back a copy of the map.
 */
package kd.swc.hpdi.common.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态分录列标题，由Builder构建为列属性Map
 */
public class EntryTitle {

    /**
     * Private, so EntryTitle itself is never created and only groups the Builder.
     */
    private EntryTitle() {
    }

    /**
     * 列属性构建器，每次调用设置一个列属性
     */
    public static class Builder {

        private final Map<String, Object> column = new HashMap<>(16);

        /**
         * @param key  列标识
         * @param name 列名称
         */
        public Builder(String key, String name) {
            column.put("key", key);
            column.put("name", name);
            // TEXT is only the default; a later columnType call overwrites it, since a map holds
            // one value per key.
            column.put("columnType", "TEXT");
        }

        /**
         * 列类型：TEXT、BASEDATA、DATETIME、COMBO
         */
        public Builder columnType(String columnType) {
            column.put("columnType", columnType);
            return this;
        }

        /**
         * 锁定（只读）
         */
        public Builder locked() {
            column.put("locked", true);
            return this;
        }

        /**
         * 是否隐藏
         */
        public Builder isHidden(boolean hidden) {
            column.put("hidden", hidden);
            return this;
        }

        /**
         * 基础资料实体编码
         */
        public Builder baseEntityId(String baseEntityId) {
            column.put("baseEntityId", baseEntityId);
            return this;
        }

        /**
         * 是否必录
         */
        public Builder mustInput(boolean mustInput) {
            column.put("mustInput", mustInput);
            return this;
        }

        /**
         * 最大长度
         */
        public Builder maxLength(int maxLength) {
            column.put("maxLength", maxLength);
            return this;
        }

        /**
         * 列属性Map
         */
        public Map<String, Object> build() {
            // Returns a copy, so later builder calls do not change maps already returned. For
            // example, build, then locked, then build again gives a first map without locked and a
            // second one with it.
            return new HashMap<>(column);
        }
    }
}
