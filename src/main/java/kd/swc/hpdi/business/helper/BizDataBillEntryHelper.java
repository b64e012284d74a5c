package kd.swc.hpdi.business.helper;

import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 薪酬福利数据单条目业务处理类
 */
public class BizDataBillEntryHelper {

    private static final String ISSUE_3 = "issue 3: Bill and business data flows";

    private static final String ISSUE_4 = "issue 4: Import checks and the bill form helpers";

    private BizDataBillEntryHelper() {
    }

    /**
     * 按业务数据识别号和申请单号更新条目的工资核算状态和错误信息
     *
     * @param statusTable 业务数据识别号 -> 申请单号 -> 状态数据
     */
    public static void updateTransSalaryStatus(Table<String, String, DynamicObject> statusTable) {
        throw new UnsupportedOperationException(ISSUE_3);
    }

    /**
     * 修复历史数据单的明细详情数据
     */
    public static void bizDataBillDetailUpdateForOldData() {
        throw new UnsupportedOperationException(ISSUE_3);
    }

    /**
     * 获取业务项目组的业务数据对象规则
     *
     * @param itemGroup 业务项目组
     * @return 业务数据对象规则
     */
    public static DynamicObject getBizDataObjRuleByItemGroup(DynamicObject itemGroup) {
        if (itemGroup == null) {
            return null;
        }
        return HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER.queryOne("id,matchrule,bizitemgroup",
                new QFilter[]{new QFilter("bizitemgroup", "=", itemGroup.getLong("id"))});
    }

    /**
     * 数据单是否为横表
     *
     * @param formView 数据单页面
     * @return 是否横表
     */
    public static boolean isHorizontalTable(IFormView formView) {
        DynamicObject bizItemGroup = formView.getModel().getDataEntity().getDynamicObject("bizitemgroup");
        // 业务项目组的模型类型：1 垂直（纵表），2 水平（横表）
        return bizItemGroup != null && "2".equals(bizItemGroup.getString("modeltype"));
    }
}
