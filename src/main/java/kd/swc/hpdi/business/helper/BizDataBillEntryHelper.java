package kd.swc.hpdi.business.helper;

import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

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
        throw new UnsupportedOperationException(ISSUE_4);
    }

    /**
     * 数据单是否为横表
     *
     * @param formView 数据单页面
     * @return 是否横表
     */
    public static boolean isHorizontalTable(IFormView formView) {
        throw new UnsupportedOperationException(ISSUE_4);
    }
}
