/*
 * Supports the conflict check for imported business data. It gathers the employment relations and
 * items of an import, queries existing submitted business data that share them, and groups those
 * records under keys built by joining ids together. It then decides how an imported record relates
 * in time to an existing one. Query results are sorted by effective date descending, so each
 * grouped list starts with its latest record. setRelationShip marks the imported object and
 * delegates to saveRelationObj, which builds a relation object in memory.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * <p>下发校验：校验是否存在时间上的对应业务数据及是否存在业务数据冲突
 */
public class BizDataRelationHelper {

    private static Log logger = LogFactory.getLog(BizDataRelationHelper.class);

    /**
     * Records whose bizdatastatus is 5, 6 or 8 are excluded from both queries below.
     */
    private static final String[] EXCLUDE_BIZ_DATA_STATUS_ARR = new String[]{"5", "6", "8"};

    /**
     * 批量导入的业务数据单对应的校验参数
     *
     * @param bizDataBillEntries
     * @param empRelIds
     * @param itemIds
     */
    public static void getEmpRelsAndItems(List<DynamicObject> bizDataBillEntries, Set<Long> empRelIds, Set<Long> itemIds) {

        // Fills the caller's sets in place; ids from all entries and all their detail rows are
        // merged, and duplicates collapse in the sets.
        for (DynamicObject bizData : bizDataBillEntries) {
            empRelIds.add(bizData.getLong("empposorgrel.id"));
            DynamicObjectCollection bizDataDetails = bizData.getDynamicObjectCollection("entryentity");
            for (DynamicObject bizDataDetail : bizDataDetails) {
                itemIds.add(bizDataDetail.getLong("bizitem.id"));
            }
        }
    }

    /**
     * 查询已提交的业务数据，按任职关系和业务项目分组
     *
     * @param empRelIds
     * @param itemIds
     * @param calperiodIds
     * @param bizDataCodes
     * @return
     */
    public static Map<String, List<DynamicObject>> getSubmitBizData(Set<Long> empRelIds,
                                                                    Set<Long> itemIds, Set<Long> calperiodIds, Set<String> bizDataCodes, boolean onlyQueryCycle) {

        List<QFilter> list = new ArrayList<>();
        list.add(new QFilter("empposorgrel", "in", empRelIds));
        list.add(new QFilter("bizitem", "in", itemIds));
        list.add(new QFilter("bizdatastatus", "not in", EXCLUDE_BIZ_DATA_STATUS_ARR));
        list.add(new QFilter("billtype", "=", "1")); // 业务数据单，不包括薪酬发放数据

        // 周期性业务项目无需薪资期间进行筛选
        QFilter calperiodFilterCycle = new QFilter("bizitem.cycle", "=", true);

        // 只查询周期性业务项目
        if (onlyQueryCycle) {
            list.add(calperiodFilterCycle);
        } else {
            // 非周期项目要满足薪资期间在选择范围内
            QFilter calperiodFilterNoCycle = new QFilter("bizitem.cycle", "=", false);
            // A null period set becomes an empty set, so non-cyclic records then never match and
            // only cyclic ones are returned.
            calperiodFilterNoCycle.and("calperiod", "in",
                    (calperiodIds != null) ? calperiodIds : new HashSet<Long>(1));

            list.add(calperiodFilterCycle.or(calperiodFilterNoCycle));
        }

        // Newest effective date first; the grouping below keeps this order, so the first element
        // of each list is the latest record.
        DynamicObject[] bizDatas = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query(
                "empposorgrel,bizdatacode,bizitem,effectivedate,expirydate,bizdatastatus,calperiod",
                list.toArray(new QFilter[list.size()]),
                "effectivedate desc"
        );

        //过滤一下bizdatacode不在excel导入的范围内
        List<DynamicObject> filterList = Arrays.stream(bizDatas).filter(dy -> {
            return !bizDataCodes.contains(dy.getString("bizdatacode"));
        }).collect(Collectors.toList());
        Map<String, List<DynamicObject>> submitBizDataMap = new HashMap<>(16);
        if (bizDatas != null) {
            for (DynamicObject bizData : filterList) {
                String empPosId = bizData.getString("empposorgrel.id");
                String bizitemId = bizData.getString("bizitem.id");
                // The key joins the two ids with no separator; for example, relation 12 and item
                // 345 give 12345.
                String empItemKey = empPosId + bizitemId;
                putValueToListValueMap(submitBizDataMap, bizData, empItemKey);
            }
        }
        return submitBizDataMap;
    }


    /**
     * 获取按业务维度的提交业务数据
     *
     * @param personIds     人员
     * @param payrollGrpIds 薪资组
     * @param bizItemIds    业务项目
     * @return
     */
    public static Map<String, List<DynamicObject>> getSubmitBizDataByDim(Set<Long> personIds, Set<Long> payrollGrpIds, Set<Long> bizItemIds, Set<String> bizDataCodes) {

        QFilter filter = new QFilter("empposorgrel.person.id", "in", personIds);
        filter.and("bizdatadim.payrollgroup.id", "in", payrollGrpIds);
        filter.and("bizitem", "in", bizItemIds);
        filter.and("billtype", "=", "1"); // 业务数据单，不包括薪酬发放数据
        filter.and("bizdatastatus", "not in", EXCLUDE_BIZ_DATA_STATUS_ARR);

        DynamicObject[] bizDataArr = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query(
                "empposorgrel,bizdatacode,bizitem,effectivedate,expirydate,bizdatastatus,calperiod,bizdatadim",
                new QFilter[]{filter},
                "effectivedate desc"
        );
        //过滤一下bizdatacode不在excel导入的范围内
        List<DynamicObject> filterList = Arrays.stream(bizDataArr).filter(dy -> {
            return !bizDataCodes.contains(dy.getString("bizdatacode"));
        }).collect(Collectors.toList());

        Map<String, List<DynamicObject>> submitBizDataMap = new HashMap<>(16);
        for (DynamicObject bizData : filterList) {
            String personId = bizData.getString("empposorgrel.person.id");
            String payrollGrpId = bizData.getString("bizdatadim.payrollgroup.id");
            String bizItemId = bizData.getString("bizitem.id");
            // Same grouping by plain string joining, here of person, payroll group and item ids,
            // so 7, 8 and 9 give 789; each list keeps the descending effective-date order.
            String key = personId + payrollGrpId + bizItemId;

            putValueToListValueMap(submitBizDataMap, bizData, key);
        }
        return submitBizDataMap;
    }

    /**
     * Appends to the list under key, creating the list the first time a key is seen.
     */
    private static void putValueToListValueMap(Map<String, List<DynamicObject>> map, DynamicObject value, String key) {
        List<DynamicObject> valueList = map.get(key);
        if (valueList == null) {
            valueList = new ArrayList<>(10);
            map.put(key, valueList);

        }
        valueList.add(value);
    }

    /**
     * 构建业务数据关系表
     *
     * @param queryMap
     * @param lastBizData
     * @param excelObj
     * @return
     */
    public static DynamicObject setRelationShip(Map<String, Object> queryMap, DynamicObject lastBizData,
                                                DynamicObject excelObj) {
        // If either side is missing the method returns null, and no relation object is built.
        if (lastBizData == null || excelObj == null) {
            return null;
        }

        // 导入的业务数据
        DynamicObject detail = excelObj.getDynamicObjectCollection("entryentity").get(0);
        Date excelEffectDate = detail.getDate("effectivedate");
        Date excelExpiryDate = detail.getDate("expirydate");

        // 已存在的业务数据，取传薪记录
        Date transSalaryDate = lastBizData.getDate("effectivedate");
        Date transSalaryExpiryDate = lastBizData.getDate("expirydate");

        // A missing effective date on either side also yields null; expiry dates may be null, and
        // each null combination is handled separately below.
        if (excelEffectDate == null || transSalaryDate == null) {
            return null;
        }
        // 导入数据的生效日期晚于已有数据的生效日期
        if (excelEffectDate.after(transSalaryDate)) {
            if (transSalaryExpiryDate == null) {
                excelObj.set("relationdata", "A");
                logger.info("setRelationShip...bizdatacode={}", excelObj.getString("bizdatacode"));
                return saveRelationObj(queryMap, excelObj, lastBizData, "B");
            }

            if (transSalaryExpiryDate != null && excelExpiryDate == null
                    && !excelEffectDate.after(transSalaryExpiryDate)) {
                excelObj.set("relationdata", "A");
                return saveRelationObj(queryMap, excelObj, lastBizData, "B");
            }

            if (transSalaryExpiryDate != null && excelExpiryDate != null
                    && !excelEffectDate.after(transSalaryExpiryDate) && !excelExpiryDate.before(transSalaryExpiryDate)) {
                excelObj.set("relationdata", "A");
                return saveRelationObj(queryMap, excelObj, lastBizData, "B");
            }

        } else {
            // This branch is entered only when the import does not start later, so the test always
            // holds: an import starting on or before the existing record gets relationdata C and
            // flag A.
            if (excelEffectDate.before(transSalaryDate) || excelEffectDate.compareTo(transSalaryDate) == 0) {
                excelObj.set("relationdata", "C");
                return saveRelationObj(queryMap, excelObj, lastBizData, "A");
            }
        }
        return null;
    }

    /**
     * 构建业务数据关系数据
     *
     * @param queryMap
     * @param excelObj
     * @param lastBizData
     * @return
     */
    public static DynamicObject saveRelationObj(Map<String, Object> queryMap, DynamicObject excelObj,
                                                DynamicObject lastBizData, String isConflict) {
        // The relation object is created in memory and returned here; this method makes no save
        // call.
        DynamicObject relationObj = HPDIDataServiceHelper.HPDI_BIZDATARELATION_HELPER.generateEmptyDynamicObject();
        relationObj.set("dataobtaintime", new Date());
        // The isConflict argument is stored in the property isconfilct, spelled as it stands.
        relationObj.set("isconfilct", isConflict);
        // A null queryMap leaves billno as an empty string, and a map without a billno key stores
        // null.
        relationObj.set("billno", queryMap == null ? "" : queryMap.get("billno"));
        relationObj.set("bizdatacode", excelObj.getString("bizdatacode"));
        relationObj.set("relationbizdatacode", lastBizData.getString("bizdatacode"));
        logger.info("setRelationShip...saveRelationObj...bizdatacode={}", excelObj.getString("bizdatacode"));
        return relationObj;
    }
}
