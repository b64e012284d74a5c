package kd.swc.hpdi.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 薪酬福利数据业务处理类
 */
public class BizDataHelper {

    private static final String ISSUE_3 = "issue 3: Bill and business data flows";

    private static final String ISSUE_4 = "issue 4: Import checks and the bill form helpers";

    private BizDataHelper() {
    }

    /**
     * 审核通过的薪酬福利数据单生成薪酬福利数据
     *
     * @param bizDataBill 薪酬福利数据单
     */
    public static void submissionDoForTask(DynamicObject bizDataBill) {
        throw new UnsupportedOperationException(ISSUE_3);
    }

    /**
     * 将申请单的薪酬福利数据推送至工资核算
     *
     * @param applyNo    申请单号
     * @param bizDataIds 薪酬福利数据ID
     */
    public static void intervalTransSalary(String applyNo, List<Object> bizDataIds) {
        throw new UnsupportedOperationException(ISSUE_3);
    }

    /**
     * 获取数据单业务项目组中的业务项目
     *
     * @param queryMap           查询数据，含 bizitemgroup
     * @param bizDataBillEntries 数据单条目
     * @return 业务项目ID -> 业务项目组分录
     */
    public static Map<Long, DynamicObject> getBizItemFormBizItemGroup(Map<String, Object> queryMap,
            List<DynamicObject> bizDataBillEntries) {
        Map<Long, DynamicObject> bizItemMap = new HashMap<>(16);
        DynamicObject itemGroup = queryMap == null ? null : (DynamicObject) queryMap.get("bizitemgroup");
        if (itemGroup == null || itemGroup.getLong("id") == 0L) {
            return bizItemMap;
        }
        // 重新加载业务项目组，取其分录中的业务项目
        DynamicObject bizItemGroup = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOne(itemGroup.getPkValue());
        if (bizItemGroup == null) {
            return bizItemMap;
        }
        for (DynamicObject groupEntry : bizItemGroup.getDynamicObjectCollection("entryentity")) {
            bizItemMap.putIfAbsent(groupEntry.getLong("bizitem.id"), groupEntry);
        }
        return bizItemMap;
    }
}
