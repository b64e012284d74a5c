// Stand-in for the payroll base module's collaboration log: each call stores one hrcs_cloudcollalog row
// (log type, the parameters as JSON text, time).
package kd.swc.hsbp.business.cloudcolla;

import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;

public class CloudCollaLogHelper {
    public static void logHrPersonChange(CloudCollaLogTypeEnum logType, Map<String, String> params) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrcs_cloudcollalog");
        DynamicObject log = helper.generateEmptyDynamicObject();
        log.set("logtype", logType == null ? null : logType.getCode());
        log.set("params", JSON.toJSONString(params));
        log.set("createtime", new Date());
        helper.saveOne(log);
    }
}
