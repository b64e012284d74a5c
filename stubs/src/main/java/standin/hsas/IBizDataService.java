// Stand-in for the payroll accounting app's business data service: keeps received business data in its own tables.
package standin.hsas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class IBizDataService {

    /**
     * Stores each row of "data" with data source '3': model type "2" (horizontal) in hsas_bizdatarecord,
     * one record per code with the items in its entries; others in hsas_recurbizdata or hsas_nonrecurbizdata
     * by the item's cycle flag, one record per code and item. A row without a code fails the whole call.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> synBizData(Map<String, Object> params) {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) params.get("data");
        for (Map<String, Object> row : rows) {
            if (row.get("bizdatacode") == null || row.get("bizdatacode").toString().isEmpty()) {
                return answer(false, "message", "业务数据识别号为空，工资核算无法接收。");
            }
        }
        for (Map<String, Object> row : rows) {
            String code = row.get("bizdatacode").toString();
            long itemId = row.get("bizitemid") == null ? 0L : Long.parseLong(row.get("bizitemid").toString());
            boolean horizontal = "2".equals(String.valueOf(row.get("modeltype")));
            DynamicObject item = itemId == 0L ? null : new SWCDataServiceHelper("hsbs_bizitem").queryOne(itemId);
            String entity = horizontal ? "hsas_bizdatarecord"
                    : item != null && item.getBoolean("cycle") ? "hsas_recurbizdata" : "hsas_nonrecurbizdata";
            SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
            QFilter filter = new QFilter("identifynumber", "=", code);
            if (!horizontal) {
                filter.and("bizitem", "=", itemId);
            }
            DynamicObject record = helper.queryOne("", new QFilter[]{filter});
            if (record == null) {
                record = helper.generateEmptyDynamicObject();
                record.set("identifynumber", code);
                record.set("datasources", "3");
                record.set("usagecount", 0);
                record.set("nocounttimes", 0);
            }
            record.set("empposorgrel", row.get("empposorgrelid"));
            record.set("calperiod", row.get("calperiodid"));
            DynamicObject target = record;
            if (horizontal) {
                DynamicObjectCollection entries = record.getDynamicObjectCollection("entryentity");
                target = entries.stream().filter(e -> e.getLong("bizitem.id") == itemId).findFirst().orElseGet(entries::addNew);
            } else {
                record.set("effectivedate", row.get("effectivedate"));
                record.set("expirydate", row.get("expirydate"));
            }
            target.set("bizitem", itemId);
            target.set("value", row.get("value"));
            helper.saveOne(record);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        return result;
    }

    /** Like synBizData, each row naming its salary file ("salaryfileid"): the file's current org relation is stored. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> synBizDataBySalaryFile(Map<String, Object> params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) params.get("data")) {
            Object fileId = row.get("salaryfileid");
            DynamicObject file = fileId == null ? null : new SWCDataServiceHelper("hsas_salaryfile").queryOne(fileId);
            if (file == null) {
                return answer(false, "message", "薪资档案不存在：" + fileId);
            }
            DynamicObject rel = new SWCDataServiceHelper("hrpi_empposorgrel").queryOne("", new QFilter[]{
                    new QFilter("depemp", "=", file.getLong("depemp.id")).and("iscurrentversion", "=", true)});
            Map<String, Object> byRelation = new HashMap<>(row);
            byRelation.put("empposorgrelid", rel == null ? null : rel.getPkValue());
            rows.add(byRelation);
        }
        Map<String, Object> byRelations = new HashMap<>(params);
        byRelations.put("data", rows);
        return synBizData(byRelations);
    }

    /** code -> ids of the periods in which payroll used the stored data of "bizdatacodes" */
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryUsagePeriod(Map<String, Object> paramMap) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject record : records(paramMap)) {
            List<Long> periods = (List<Long>) result.computeIfAbsent(record.getString("identifynumber"), k -> new ArrayList<Long>());
            if (record.getInt("usagecount") > 0 && !periods.contains(record.getLong("calperiod.id"))) {
                periods.add(record.getLong("calperiod.id"));
            }
        }
        return result;
    }

    /** code -> how often payroll used the stored data of "bizdatacodes", within period "calperiodid" when given */
    public Map<String, Object> queryUsageCount(Map<String, Object> paramMap) {
        Object periodId = paramMap.get("calperiodid");
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject record : records(paramMap)) {
            if (periodId == null || periodId.toString().equals(String.valueOf(record.getLong("calperiod.id")))) {
                result.merge(record.getString("identifynumber"), record.getInt("usagecount"), (a, b) -> Math.max((Integer) a, (Integer) b));
            }
        }
        return result;
    }

    /** sets "blsed" (the data goes into payroll calculation) on the stored data of "bizdatacodes" */
    public Map<String, Object> updateBlsed(Map<String, Object> paramMap) {
        List<DynamicObject> records = records(paramMap);
        for (DynamicObject record : records) {
            record.set("blsed", paramMap.get("blsed"));
            new SWCDataServiceHelper(record.getDataEntityType().getName()).saveOne(record);
        }
        return answer(true, "count", records.size());
    }

    /** deletes the stored data of "bizdatacodes"; data payroll has used fails the whole call */
    public Map<String, Object> delBizData(Map<String, Object> paramMap) {
        List<DynamicObject> records = records(paramMap);
        for (DynamicObject record : records) {
            if (record.getInt("usagecount") > 0) {
                throw new KDBizException("业务数据已被算薪使用，不能删除：" + record.getString("identifynumber"));
            }
            delete(record);
        }
        return answer(true, "count", records.size());
    }

    /** withdraws the stored data of "bizdatacodes" code by code; codes whose data payroll has used stay, under "failed" */
    public Map<String, Object> rollBackBizData(Map<String, Object> paramMap) {
        Map<String, Object> failed = new HashMap<>();
        List<DynamicObject> records = records(paramMap);
        for (DynamicObject record : records) {
            if (record.getInt("usagecount") > 0) {
                failed.put(record.getString("identifynumber"), "业务数据已被算薪使用，不支持撤回。");
            }
        }
        for (DynamicObject record : records) {
            if (!failed.containsKey(record.getString("identifynumber"))) {
                delete(record);
            }
        }
        return answer(failed.isEmpty(), "failed", failed);
    }

    private static List<DynamicObject> records(Map<String, Object> paramMap) {
        List<DynamicObject> records = new ArrayList<>();
        for (String entity : new String[]{"hsas_bizdatarecord", "hsas_recurbizdata", "hsas_nonrecurbizdata"}) {
            records.addAll(Arrays.asList(new SWCDataServiceHelper(entity).query("",
                    new QFilter[]{new QFilter("identifynumber", "in", paramMap.get("bizdatacodes"))})));
        }
        return records;
    }

    private static void delete(DynamicObject record) {
        new SWCDataServiceHelper(record.getDataEntityType().getName()).deleteByFilter(new QFilter[]{new QFilter("id", "=", record.getPkValue())});
    }

    private static Map<String, Object> answer(boolean success, String key, Object value) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put(key, value);
        return result;
    }
}
