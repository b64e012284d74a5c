/*
 * Form-side helpers for the business data bill. They decide whether the header must be saved
 * before its entries may be edited, validate the required header fields, save, and control the
 * summary button. checkAndSaveBaseData depends on checkBillIsNeedSave, which checks both the form
 * model's change tracking and an application cache of changed entry ids kept per bill. The summary
 * button is shown only when isAutoCalcSummary returns false; that method reads a system parameter
 * that defaults to true.
 */
package kd.swc.hpdi.business.helper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.CustomParam;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

public class BizDataBillHelper {

    private static final String BTN_CALSUMMARY = "btn_calsummary";

    /**
     * 判断业务数据单的基础界面是否需要保存
     *
     * @param formView
     * @return
     */
    public static boolean checkBillIsNeedSave(IFormView formView, Object billPkId) {
        // When a view is present, its current primary key replaces the passed id, so billPkId
        // matters only when formView is null.
        Object billId = billPkId;
        if (formView != null) {
            billId = formView.getModel().getDataEntity().getPkValue();
        }
        // A null or zero id is treated as an unsaved bill and always needs a save; the id is cast
        // to Long, so any other key type fails here.
        if (billId != null && ((Long) billId).longValue() != 0L) {
            boolean dataChanged = false;
            if (formView != null) {
                // The model must report a change and also hold a change description; either one
                // alone does not count.
                dataChanged = formView.getModel().getDataChanged() && formView.getModel().getChangeDesc() != null;
            }

            if (dataChanged) {
                return true;
            } else {
                // Entry edits are tracked outside the model in a cache named per bill, for example
                // hpdi_bizdatabill_entry_changed_1001 for bill 1001, and any id left in its
                // collection forces a save.
                ISWCAppCache appCache = SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s", billId));
                Set<Long> changedEntryIds = appCache.get("changed_entry_id_collection", HashSet.class);
                if (changedEntryIds != null && !changedEntryIds.isEmpty()) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检查及保存基础界面
     *
     * @param formView
     * @param args
     * @return
     */
    public static boolean checkAndSaveBaseData(IFormView formView, BeforeDoOperationEventArgs args) {
        // Without a view there is nothing to validate or save, so the caller is told to proceed.
        if (formView == null) {
            return true;
        }

        if (checkBillIsNeedSave(formView, null)) {
            //必填校验--必填项未填写时不予保存
            DynamicObject dataEntity = formView.getModel().getDataEntity();
            String billNo = dataEntity.getString("billno"); // 单据编号
            String billName = dataEntity.getString("billname"); // 单据名称
            DynamicObject adminOrgObj = dataEntity.getDynamicObject("adminorg"); // 行政组织
            DynamicObject bizItemGroupObj = dataEntity.getDynamicObject("bizitemgroup"); // 业务项目组

            // 校验必填字段
            String billType = formView.getModel().getDataEntity().getString("billtype");
            // Type 1 also requires calperiod and type 2 does not; any other bill type skips
            // validation and goes straight to saving.
            if ("1".equals(billType)) {
                if (SWCStringUtils.isEmpty(billNo)
                        || SWCStringUtils.isEmpty(billName)
                        || SWCObjectUtils.isEmpty(adminOrgObj)
                        || SWCObjectUtils.isEmpty(bizItemGroupObj)
                        || SWCObjectUtils.isEmpty(dataEntity.getDynamicObject("calperiod"))) {
                    formView.showTipNotification(ResManager.loadKDString("请填写“单据名称”、“行政组织”、“薪资期间”。",
                            "BizDataBillNewEntryPlugin_0", "swc-hpdi-formplugin"));
                    // Cancelling the triggering operation keeps it from running with an incomplete
                    // header.
                    args.setCancel(true);
                    return false;
                }
            } else if (SWCStringUtils.equals(billType, "2")) {
                if (SWCStringUtils.isEmpty(billNo)
                        || SWCStringUtils.isEmpty(billName)
                        || SWCObjectUtils.isEmpty(adminOrgObj)
                        || SWCObjectUtils.isEmpty(bizItemGroupObj)) {
                    formView.showTipNotification(ResManager.loadKDString("请填写“单据名称”、“行政组织”。",
                            "BizDataBillNewEntryPlugin_1", "swc-hpdi-formplugin"));
                    args.setCancel(true);
                    return false;
                }
            }

            //保存
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("is_self_save", "true");
            OperationResult ret = formView.invokeOperation("save", operateOption);
            String message = ret.getMessage();
            //保存失败则业务数据单的分录不能修改
            if (SWCStringUtils.isNotEmpty(message)) {
                return false;
            }
        }
        //保存成功则业务数据单的分录可以修改
        formView.invokeOperation("modify");
        return true;
    }

    /**
     * 是否自动计算汇总字段
     *
     * @return
     */
    public static boolean isAutoCalcSummary() {
        boolean isCalcSummary = true;
        String systemParamKey = "SWC_HPDI_BIZDATABILL_ISAUTOCALCSUMMARY";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        // A missing parameter falls back to "true"; any value other than true (case ignored) turns
        // automatic summary off, so "TRUE" keeps it on and "no" turns it off.
        String paramStr = MapUtils.getString(systemParam, systemParamKey, "true");
        if (paramStr != null) {
            isCalcSummary = paramStr.equalsIgnoreCase("true");
        }
        return isCalcSummary;
    }

    /**
     * 设置汇总按钮是否可见
     *
     * @param formView
     */
    public static void setVisibleBtnCalsummary(final IFormView formView) {
        // The manual summary button appears only when all three conditions hold: bizdatacount is
        // at least 2, BizDataBillEntryHelper reports a horizontal table, and automatic summary is
        // off. A count of 1, or automatic summary on, hides it.
        if (formView.getModel().getDataEntity().getInt("bizdatacount") >= 2 && BizDataBillEntryHelper.isHorizontalTable(formView) && !isAutoCalcSummary()) {
            formView.setVisible(Boolean.TRUE, BTN_CALSUMMARY);
        } else {
            formView.setVisible(Boolean.FALSE, BTN_CALSUMMARY);
        }
    }
}
