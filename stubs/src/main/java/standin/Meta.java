// Stand-in machinery: loads the entity metadata files (metadata/<entity>.json on the class path).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;

public final class Meta {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Meta() {
    }

    public static MainEntityType get(String entity) {
        return TYPES.computeIfAbsent(entity, Meta::load);
    }

    /** names of all entities whose metadata files are on the class path */
    public static TreeSet<String> allNames() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Meta.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
                for (File f : files == null ? new File[0] : files) {
                    if (f.getName().endsWith(".json")) {
                        names.add(f.getName().substring(0, f.getName().length() - 5));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static MainEntityType load(String entity) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + entity + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entity);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = build(entity, "t_" + entity, json.getJSONObject("fields"), entity);
            type.setCaption(json.getString("caption") == null ? entity : json.getString("caption"));
            JSONObject ops = json.getJSONObject("operations");
            if (ops != null) {
                Map<String, String> map = new LinkedHashMap<>();
                ops.forEach((k, v) -> map.put(k, String.valueOf(v)));
                type.setOperations(map);
            }
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType build(String name, String table, JSONObject fields, String root) {
        MainEntityType type = new MainEntityType(name, table);
        if (fields == null) {
            return type;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            JSONObject def = e.getValue() instanceof JSONObject ? (JSONObject) e.getValue() : new JSONObject();
            String spec = e.getValue() instanceof String ? (String) e.getValue() : def.getString("type");
            boolean must = spec.endsWith("!") || def.getBooleanValue("must");
            spec = spec.replace("!", "");
            String kind = spec.contains(":") ? spec.substring(0, spec.indexOf(':')) : spec;
            Prop p = "ref".equals(kind) ? new BasedataProp() : "combo".equals(kind) ? new ComboProp()
                    : "bool".equals(kind) ? new BooleanProp() : "date".equals(kind) ? new DateProp() : new Prop();
            p.kind = kind;
            p.name = e.getKey();
            p.caption = def.getString("caption") == null ? e.getKey() : def.getString("caption");
            p.must = must;
            p.refEntity = spec.contains(":") ? spec.substring(spec.indexOf(':') + 1) : null;
            JSONObject items = def.getJSONObject("items");
            if (items != null) {
                items.forEach((k, v) -> ((ComboProp) p).getComboItems().add(new ValueMapItem(k, String.valueOf(v))));
            }
            if ("entry".equals(kind)) {
                p.rowType = build(p.name, "t_" + root + "_" + p.name, def.getJSONObject("fields"), root);
            } else if ("mulref".equals(kind)) {
                MainEntityType row = new MainEntityType(p.name, "t_" + root + "_" + p.name);
                BasedataProp ref = new BasedataProp();
                ref.kind = "ref";
                ref.name = "fbasedataid";
                ref.caption = p.caption;
                ref.refEntity = p.refEntity;
                ref.col = "fbasedataid";
                row.getProperties().add(ref);
                p.rowType = row;
            }
            type.getProperties().add(p);
        }
        return type;
    }
}
