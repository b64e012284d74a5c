// Stand-in for the HR common services app's message service: API deployments of a subscription (hrcs_msgsubscriber,
// hrcs_apideploy) and a deployment's XML description, written from the deployment and the metadata of the entity it reads.
package standin.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import standin.Meta;
import standin.Prop;
import standin.Store;

public class IHRCSMsgService {
    /** the deployments the subscription names, as info maps; empty for an unknown subscription */
    public List<Map<String, Object>> getAPIInfoByMsgSubNo(String msgSubNo) {
        List<Map<String, Object>> result = new ArrayList<>();
        DynamicObject sub = new SWCDataServiceHelper("hrcs_msgsubscriber").queryOne("", new QFilter[]{new QFilter("number", "=", msgSubNo)});
        if (sub == null) {
            return result;
        }
        for (DynamicObject row : sub.getDynamicObjectCollection("apideploys")) {
            DynamicObject api = row.getDynamicObject("fbasedataid");
            Map<String, Object> info = new HashMap<>(16);
            info.put("id", api.getPkValue());
            info.put("bizcloud", api.getString("bizcloud.number"));
            info.put("bizapp", api.getString("bizapp.number"));
            for (String key : new String[]{"apitype", "inputparam", "params", "method", "name", "number", "isvid", "outputparam", "service"}) {
                info.put(key, api.getString(key));
            }
            result.add(info);
        }
        return result;
    }

    /** the deployment's description; null when there is no such deployment */
    public String getXMLDescById(Long id) {
        DynamicObject api = Store.load("hrcs_apideploy", id);
        if (api == null) {
            return null;
        }
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("API");
        String[][] texts = {{"Id", String.valueOf(id)}, {"Number", api.getString("number")}, {"Name", api.getString("name")},
            {"ApiType", api.getString("apitype")}, {"IsvId", api.getString("isvid")}, {"BizCloudId", String.valueOf(api.getLong("bizcloud.id"))},
            {"BizAppId", String.valueOf(api.getLong("bizapp.id"))}, {"Service", api.getString("service")}, {"Method", api.getString("method")},
            {"InputParam", api.getString("inputparam")}, {"OutputParam", api.getString("outputparam")}, {"Param", api.getString("params")}};
        for (String[] text : texts) {
            if (text[1] != null) {
                root.addElement(text[0]).setText(text[1]);
            }
        }
        String entity = api.getString("entity");
        if (entity != null && !entity.isEmpty()) {
            MainEntityType type = Meta.get(entity);
            Element apiEntity = root.addElement("APIDataXml").addElement("APIEntity");
            apiEntity.addElement("Entity").setText(entity);
            apiEntity.addElement("Description").setText(type.getCaption());
            Element fields = apiEntity.addElement("APIFields");
            for (IDataEntityProperty p : type.getProperties()) {
                Prop prop = (Prop) p;
                Element field = fields.addElement("APIField");
                field.addElement("Key").setText("ref".equals(prop.kind) ? prop.name + "_id" : prop.name);
                field.addElement("Name").setText(prop.caption);
                field.addElement("Type").setText(prop.kind);
                field.addElement("Enable").setText("1");
                if (prop.refEntity != null) {
                    field.addElement("BaseEntityName").setText(prop.refEntity);
                }
            }
        }
        return doc.asXML();
    }
}
