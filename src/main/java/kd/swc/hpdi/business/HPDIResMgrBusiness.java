/*
 * Builds the user-facing texts for payroll business-data handling: required-field and
 * item-matching errors, expiry-date checks, permission failures, rollback results and notification
 * wording. Each static method loads one localized string by resource key and project through
 * ResManager, with the Chinese literal as the default text. Where the text has placeholders, they
 * are filled in one of three ways: by passing values to loadKDString, by running the loaded text
 * through MessageFormat, or by running it through String.format. The class keeps no state, so the
 * methods may be called in any order.
 */
package kd.swc.hpdi.business;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @description: 薪酬福利公用封装ResManager的业务提示转换方法
 */
@SdkDeprecated
public class HPDIResMgrBusiness {


    /**
     * @Description 必录项未录入
     */
    @SdkDeprecated
    public static String getMsgOfMustInput(String propName) {
        // The property name is handed to loadKDString as the value for {0}, so the substitution
        // happens inside the lookup rather than afterwards.
        return ResManager.loadKDString("必录项未录入：{0}", "HPDIResMgrBusiness_0", "swc-hpdi-business",
                propName);
    }

    /**
     *
     * @Description 业务项目‘编码’和‘名称’必填一项。
     */
    public static String getMsgOfItemRequired() {
        // The message takes no arguments, so the loaded text is returned as it is.
        return ResManager.loadKDString("业务项目“编码”和“名称”必填一项。",
                "BatchBizDataImportSheetHandler_0", "swc-hpdi-business");
    }

    /**
     * @Description 业务项目“{0}”未匹配到数据（业务项目不存在、不可用或不在当前单据的业务项目范围内）。
     */
    public static String getMsgOfItemNotExist(String itemName) {
        // The item name is passed into loadKDString for the {0} slot. For an item named A the text
        // reads 业务项目“A”未匹配到数据…
        return ResManager.loadKDString("业务项目“{0}”未匹配到数据（业务项目不存在、不可用或不在当前单据的业务项目范围内）。", "DescManagerOfBusiness_1", "swc-hpdi-business",
                itemName);
    }

    /**
     * @Description 项目“{0}”不是有效状态。
     */
    public static String getMsgOfBizItemNotValid(String itemName) {
        // Unlike the methods above, this one loads the raw template first and then substitutes
        // with MessageFormat. A translated entry for BizItemFilter_7 must therefore keep a literal
        // {0}, and must not introduce ASCII apostrophes, which MessageFormat treats as quoting.
        return MessageFormat.format(ResManager.loadKDString("项目“{0}”不是有效状态。", "BizItemFilter_7", "swc-hpdi-business"), itemName);
    }

    /**
     * @Description 更新失效日期需晚于原业务数据已使用的日期区间（开始时间：%1$s，结束日期：%2$s）。
     */
    public static String getMsgOfUpdateExpiryDateLaterThanPeriod(String periodName, String endDate) {
        // Uses String.format positional specifiers instead of MessageFormat. The first argument,
        // periodName, fills %1$s (the start-time slot) and endDate fills %2$s. For periodName "P1"
        // and endDate "2" the text ends with （开始时间：P1，结束日期：2）.
        return String.format(ResManager.loadKDString("更新失效日期需晚于原业务数据已使用的日期区间（开始时间：%1$s，结束日期：%2$s）。", "DescManagerOfBusiness_2", "swc-hpdi-business"), periodName, endDate);
    }

    /**
     * @Description 查询cod接口失败
     */
    public static String getMsgOfQueryPayNodeTimeException() {
        // Returns fixed text; callers can attach it to a failed remote query.
        return ResManager.loadKDString("查询cod接口失败", "DescManagerOfBusiness_3", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据需为“已推送算薪”状态，且需在您的权限范围内。
     */
    public static String getMsgOfNoPermission() {
        // Fixed text under key DescManagerOfBusiness_4 of the swc-hpdi-business project.
        return ResManager.loadKDString("业务数据需为“已推送算薪”状态，且需在您的权限范围内。", "DescManagerOfBusiness_4", "swc-hpdi-business");
    }

    /**
     * @Description 未找到符合条件的人员任职，不在您的权限范围内，或任职不在当前提报单的行政组织下。
     */
    @SdkDeprecated
    public static String getMsgOfNotFoundPersonInfo() {
        // Fixed text; the same key family DescManagerOfBusiness_n continues in the methods below.
        return ResManager.loadKDString("未找到符合条件的人员任职，不在您的权限范围内，或任职不在当前提报单的行政组织下。", "DescManagerOfBusiness_5", "swc-hpdi-business");
    }

    /**
     * @Description 找到多个符合条件的人员任职，请补充更多人员任职信息。
     */
    @SdkDeprecated
    public static String getMsgOfFoundMultiplePersonInfo() {
        return ResManager.loadKDString("找到多个符合条件的人员任职，请补充更多人员任职信息。", "DescManagerOfBusiness_6", "swc-hpdi-business");
    }

    /**
     * @Description 人员任职行政组织不在您的权限范围内。
     */
    @SdkDeprecated
    public static String getMsgOfAdminOrgNoPermission() {
        return ResManager.loadKDString("人员任职行政组织不在您的权限范围内。", "DescManagerOfBusiness_7", "swc-hpdi-business");
    }

    /**
     * @Description 查询期间信息接口失败
     */
    public static String getMsgOfQuerySalaryPeriodException() {
        // Key BizDataCommonFilter_0; the text carries no placeholders.
        return ResManager.loadKDString("查询期间信息接口失败", "BizDataCommonFilter_0", "swc-hpdi-business");
    }

    /**
     * @Description “失效日期”无变化，请检查。
     */
    public static String getMsgOfExpiryDateUnchanged() {
        // Row-less variant; the int overload below adds the entry row number to the same check.
        return ResManager.loadKDString("“失效日期”无变化，请检查。", "BizDataBillEntryCheckingHelper_0", "swc-hpdi-business");
    }

    /**
     * @Description 更新失效日期必须晚于生效日期。
     */
    public static String getMsgOfNeedLaterThanEffectiveDate() {
        // Row-less variant of the effective-date check; see the int overload for the per-row form.
        return ResManager.loadKDString("更新失效日期必须晚于生效日期。", "BizDataBillEntryCheckingHelper_1", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据分录第{0}行，失效日期未发生变化，请核实。
     */
    public static String getMsgOfExpiryDateUnchanged(int index) {
        // The index is passed straight through as the {0} value, so callers decide whether it is
        // zero- or one-based.
        return ResManager.loadKDString("“业务数据分录”第{0}行，失效日期未发生变化，请核实。", "BizDataBillEntryCheckingHelper_2", "swc-hpdi-business", index);
    }

    /**
     * @Description 业务数据分录第{0}行，更新失效日期需晚于生效日期。
     */
    public static String getMsgOfNeedLaterThanEffectiveDate(int index) {
        // Same per-row form as the overload above, for the rule that the new expiry date must come
        // after the effective date.
        return ResManager.loadKDString("“业务数据分录”第{0}行，更新失效日期需晚于生效日期。", "BizDataBillEntryCheckingHelper_3", "swc-hpdi-business", index);
    }

    /**
     * @Description 各业务项目的值解析均为空，请至少填写一项。
     */
    @SdkDeprecated
    public static String getMsgOfItemNeedHasOneValue() {
        // The only lookup under project swc-hpdi-formplugin rather than swc-hpdi-business, so the
        // key is resolved in that project's resources.
        return ResManager.loadKDString("各业务项目的值解析均为空，请至少填写一项。", "BizDataBillEntryImportHelper_0", "swc-hpdi-formplugin");
    }

    /**
     * @Description 撤回确认
     */
    public static String getMsgOfRollbackConfirm() {
        return ResManager.loadKDString("撤回确认", "BizDataRollBackHelper_11", "swc-hpdi-business");
    }

    /**
     * @Description 共{0}条数据，撤回成功{1}条，失败{2}条；
     */
    public static String getMsgOfRollbackResult(Integer allCount, Integer successCount, Integer errorCount) {
        // MessageFormat renders Integer values with locale number formatting. For example, 10, 7
        // and 3 give 共10条数据，撤回成功7条，失败3条；, while a count of 1234 appears with a grouping separator
        // as 1,234. A null count is written as the word null.
        return MessageFormat.format(ResManager.loadKDString("共{0}条数据，撤回成功{1}条，失败{2}条；", "BizDataRollBackHelper_5", "swc-hpdi-business"), allCount, successCount, errorCount);
    }

    /**
     * @Description 撤回成功
     */
    public static String getMsgOfRollbackSuccess() {
        return ResManager.loadKDString("撤回成功", "BizDataRollBackHelper_6", "swc-hpdi-business");
    }

    /**
     * @Description {0}撤回失败，{1}
     */
    public static String getMsgOfRollbackFailure(String bizDataCode, String errorMsg) {
        // bizDataCode fills {0} and errorMsg fills {1}. The result is plain text, so an errorMsg
        // containing braces is not formatted again.
        return MessageFormat.format(ResManager.loadKDString("{0}撤回失败，{1}", "BizDataRollBackHelper_10", "swc-hpdi-business"), bizDataCode, errorMsg);
    }

    /**
     * @Description 撤回
     */
    public static String getMsgOfRollback() {
        return ResManager.loadKDString("撤回", "BizDataRollBackHelper_7", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据识别号“{0}”撤回成功。
     */
    public static String getMsgOfRollbackSuccessAssign(String code) {
        // The code is wrapped in the full-width quotes already present in the template.
        return MessageFormat.format(ResManager.loadKDString("业务数据识别号“{0}”撤回成功。", "BizDataRollBackHelper_8", "swc-hpdi-business"), code);
    }

    /**
     * @Description 业务数据识别号“{0}”撤回失败。
     */
    public static String getMsgOfRollbackFailureAssign(String code) {
        return MessageFormat.format(ResManager.loadKDString("业务数据识别号“{0}”撤回失败。", "BizDataRollBackHelper_9", "swc-hpdi-business"), code);
    }

    /**
     * @Description 前置业务数据{0}撤回失败，前置数据推送算薪时间{1}。
     */
    public static String getMsgOfRollbackFailurePrevious(String bizDataCode, String time) {
        // Both arguments are Strings, so the time appears exactly as the caller formatted it.
        return MessageFormat.format(ResManager.loadKDString("前置业务数据{0}撤回失败，前置数据推送算薪时间{1}。", "BizDataRollBackHelper_0", "swc-hpdi-business"), bizDataCode, time);
    }

    /**
     * @Description {0}撤回失败
     */
    public static String getMsgOfRollbackFailure1(String bizDataCode) {
        // Shorter form of the failure text without a reason, using key BizDataRollBackHelper_4.
        return MessageFormat.format(ResManager.loadKDString("{0}撤回失败", "BizDataRollBackHelper_4", "swc-hpdi-business"), bizDataCode);
    }

    /**
     * @Description {0}撤回失败,更新关联业务数据失败。
     */
    public static String getMsgOfRollbackFailureUpdate(String bizDataCode) {
        // Failure text for when updating related business data fails during rollback.
        return MessageFormat.format(ResManager.loadKDString("{0}撤回失败,更新关联业务数据失败。", "BizDataRollBackHelper_1", "swc-hpdi-business"), bizDataCode);
    }

    /**
     * @Description 业务数据模板业务项目构成发生改变，请重新进入。
     */
    public static String getMsgOfBizItemHasChanged() {
        return ResManager.loadKDString("业务数据模板业务项目构成发生改变，请重新进入。", "BizDataBillEntryHelper_0", "swc-hpdi-business");
    }

    /**
     * @Description “业务数据”第{0}行，业务数据模板中业务项目构成发生改变，请重新选择业务项目。
     */
    public static String getMsgOfSelectBizItemInvalid(int rowNum) {
        // rowNum is an int boxed for MessageFormat, so rows of 1000 or more get a grouping
        // separator, such as 1,000.
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，业务数据模板中业务项目构成发生改变，请重新选择业务项目。", "BizDataBillEntryHelper_1", "swc-hpdi-business"), rowNum);
    }

    /**
     * @Description “业务数据”第{0}行，至少填写一个业务项目，请按要求填写。
     */
    public static String getMsgOfEntryNotFillInBizItem(int rowNum) {
        // Same row formatting as above; an entry with no business item filled triggers this text.
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，至少填写一个业务项目，请按要求填写。", "BizDataBillEntryHelper_2", "swc-hpdi-business"), rowNum);
    }

    /**
     * @Description “提报维度”不在您的权限范围内。
     */
    public static String getMsgOfBizDataDimNoPerm() {
        return ResManager.loadKDString("“提报维度”不在您的权限范围内。", "DescManagerOfBusiness_8", "swc-hpdi-business");
    }

    /**
     * @Description “提报维度”与单据的算发薪管理组织不一致。
     */
    public static String getMsgOfBizDataDimDiffOrg() {
        return ResManager.loadKDString("“提报维度”与单据的算发薪管理组织不一致。", "DescManagerOfBusiness_9", "swc-hpdi-business");
    }

    /**
     * @Description 业务项目在提报申请单的算发薪管理组织下不可使用或不在您权限范围内，业务项目：{0}。
     */
    public static String getMsgOfBizItemNoPerm(String bizItemName) {
        // The item name is passed to loadKDString for {0}, matching the style of getMsgOfMustInput
        // rather than MessageFormat.
        return ResManager.loadKDString("业务项目在提报申请单的算发薪管理组织下不可使用或不在您权限范围内，业务项目：{0}。", "DescManagerOfBusiness_10", "swc-hpdi-business", bizItemName);
    }

    /**
     * @Description 使用“自定义维度”推送算薪，需填写“提报维度”。
     */
    public static String getMsgOfNoBizDataDim() {
        return ResManager.loadKDString("使用“自定义维度”推送算薪，需填写“提报维度”。", "AddTransSalaryService_0", "swc-hpdi-business");
    }

    /**
     * @Description 服务异常，调用匹配薪资档案接口失败，请联系管理员。
     */
    public static String getMsgOfInvokeItfFail() {
        // Fixed text with no placeholders.
        return ResManager.loadKDString("服务异常，调用匹配薪资档案接口失败，请联系管理员。", "AddTransSalaryService_1", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据已被其他操作更新失效日期。
     */
    public static String getMsgOfExpiryDateHasChanged() {
        return ResManager.loadKDString("业务数据已被其他操作更新失效日期。", "BizDataRollBackHelper_12", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据{0}处理提醒
     */
    public static String getTitleOfWithdrawOrReject() {
        // Returns the template with {0} still unfilled, so callers must substitute it themselves.
        return ResManager.loadKDString("业务数据{0}处理提醒", "BizDataMessageHelper_0", "swc-hpdi-business");
    }

    /**
     * @Description 您提报的【{0}】的业务数据被{1}，请及时处理。
     */
    public static String getMsgOfWithdrawOrReject() {
        // Returns the raw template with {0} and {1} left for the caller; the short words from the
        // next two methods have the form to fill {1}.
        return ResManager.loadKDString("您提报的【{0}】的业务数据被{1}，请及时处理。", "BizDataMessageHelper_1", "swc-hpdi-business");
    }

    /**
     * @Description 驳回
     */
    public static String getMsgOfReject() {
        return ResManager.loadKDString("驳回", "BizDataMessageHelper_2", "swc-hpdi-business");
    }

    /**
     * @Description 废弃
     */
    public static String getMsgOfDiscard() {
        return ResManager.loadKDString("废弃", "BizDataMessageHelper_3", "swc-hpdi-business");
    }

    /**
     * @Description 系统发送
     */
    public static String getMsgOfSystemSending() {
        // Single localized label with no placeholders.
        return ResManager.loadKDString("系统发送", "BizDataMessageHelper_4", "swc-hpdi-business");
    }

    /**
     * @Description 前端业务数据处理
     */
    public static String getMsgOfHsasBizData() {
        return ResManager.loadKDString("前端业务数据处理", "BizDataMessageHelper_5", "swc-hpdi-business");
    }

    /**
     * @Description 业务数据已被算薪修改，不支持撤回。
     */
    public static String getMsgOfBizDataHasModified() {
        // Fixed text with no placeholders.
        return ResManager.loadKDString("业务数据已被算薪修改，不支持撤回。", "DescManagerOfBusiness_11", "swc-hpdi-business");
    }

    /**
     * @Description 请先选择“业务项目”。
     */
    public static String getMsgOfEntryNoBizItem() {
        // Last message; fixed text with no placeholders.
        return ResManager.loadKDString("请先选择“业务项目”。", "BizDataBillEntryHelper_3", "swc-hpdi-business");
    }
}
