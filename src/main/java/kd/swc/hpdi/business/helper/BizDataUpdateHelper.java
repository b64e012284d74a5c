/*
 * Applies the usage counts and excluded counts reported for salary and welfare data records.
 * updateBizDataCount loads all records for the reported identification codes in one query and
 * groups them by code. It then copies each row's counts onto the matching records and writes every
 * changed record in one update. Any exception is logged and returned as success false with a
 * localized message rather than thrown.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

import org.apache.commons.collections4.MapUtils;

/**
 * 薪酬福利数据更新业务处理类
 */
public class BizDataUpdateHelper {

    private static final Log logger = LogFactory.getLog(BizDataUpdateHelper.class);

    /**
     * 更新薪酬福利数据的使用次数和予以排除次数
     *
     * @param saveData 业务数据识别号、模型类型、使用次数、予以排除次数、业务项目ID
     * @return 处理结果，success 及失败时的 message
     */
    public Map<String, Object> updateBizDataCount(List<Map<String, Object>> saveData) {
        Map<String, Object> result = new HashMap<>(2);
        try {
            // Collecting the codes into a set lets one IN query serve every row, however many rows
            // share a code.
            Set<String> bizDataCodes = new HashSet<>(16);
            for (Map<String, Object> row : saveData) {
                bizDataCodes.add(MapUtils.getString(row, "bizdatacode"));
            }
            Map<String, List<DynamicObject>> bizDataMap = new HashMap<>(16);
            for (DynamicObject bizData : HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("id,bizdatacode,bizitem,usagecount,nocounttimes",
                    new QFilter[]{new QFilter("bizdatacode", "in", bizDataCodes)})) {
                bizDataMap.computeIfAbsent(bizData.getString("bizdatacode"), k -> new ArrayList<>(4)).add(bizData);
            }
            Map<Long, DynamicObject> changedMap = new LinkedHashMap<>(16);
            for (Map<String, Object> row : saveData) {
                // 垂直数据按识别号和业务项目匹配，水平数据（业务项目为0）按识别号匹配
                long bizItemId = MapUtils.getLongValue(row, "bizitemid");
                for (DynamicObject bizData : bizDataMap.getOrDefault(MapUtils.getString(row, "bizdatacode"), new ArrayList<>(0))) {
                    // For example, a row {code C1, bizitemid 0} updates every record with code C1,
                    // while {code C1, bizitemid 5} updates only C1's record for item 5.
                    if (bizItemId != 0L && bizItemId != bizData.getLong("bizitem.id")) {
                        continue;
                    }
                    // MapUtils.getIntValue reads a missing count as 0, and that 0 overwrites the
                    // stored value.
                    bizData.set("usagecount", MapUtils.getIntValue(row, "usagecount"));
                    bizData.set("nocounttimes", MapUtils.getIntValue(row, "nocounttimes"));
                    // Keyed by record ID, so when several rows hit the same record the last row's
                    // counts win and the record is written once.
                    changedMap.put(bizData.getLong("id"), bizData);
                }
            }
            HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.update(changedMap.values().toArray(new DynamicObject[0]));
            result.put("success", Boolean.TRUE);
        } catch (Exception e) {
            logger.error("BizDataUpdateHelper.updateBizDataCount error: ", e);
            result.put("success", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("更新薪酬福利数据的使用次数失败：{0}", "BizDataUpdateHelper_0",
                    "swc-hpdi-business", e.getMessage()));
        }
        return result;
    }
}
