package kd.swc.hpdi.business.helper;

import kd.sdk.annotation.SdkDeprecated;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * HPDI提供的 SWCDataServiceHelper 封装类
 */
@SdkDeprecated
public class HPDIDataServiceHelper {

    /**
     * 薪酬福利数据单 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATABILL_HELPER = new SWCDataServiceHelper("hpdi_bizdatabill");

    /**
     * 薪酬福利数据单项目条目 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATABILLENT_HELPER = new SWCDataServiceHelper("hpdi_bizdatabillent");

    /**
     * 薪酬福利数据明细 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATA_HELPER = new SWCDataServiceHelper("hpdi_bizdata");

    /**
     * 薪酬福利数据关联信息 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATARELATION_HELPER = new SWCDataServiceHelper("hpdi_bizdatarelation");

    /**
     * 薪酬福利数据操作历史 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATAOPERATEHIS_HELPER = new SWCDataServiceHelper("hpdi_bizdataoperatehis");

    /**
     * 薪酬福利数据操作日志 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATAOPERATELOG_HELPER = new SWCDataServiceHelper("hpdi_bizdataoperatelog");

    /**
     * 薪酬福利数据错误日志 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATAERRORLOG_HELPER = new SWCDataServiceHelper("hpdi_bizdataerrorlog");

    /**
     * 薪酬福利数据消息接收 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_MSGRECEIVE_HELPER = new SWCDataServiceHelper("hpdi_msgreceive");

    /**
     * 薪酬福利数据记录 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATARECORD_HELPER = new SWCDataServiceHelper("hpdi_bizdatarecord");
    /**
     * 薪酬福利数据查询表 DataServiceHelper
     */
    public static final SWCDataServiceHelper HPDI_BIZDATABILLQUERY_HELPER = new SWCDataServiceHelper("hpdi_bizdatabillquery");

    /**
     * 薪酬福利数据对象域配置 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSBS_BIZDATAOBJRULE_HELPER = new SWCDataServiceHelper("hsbs_bizdataobjrule");

    /**
     * 业务项目 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSBS_BIZITEM_HELPER = new SWCDataServiceHelper("hsbs_bizitem");

    /**
     * 业务项目组 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSBS_BIZITEMGROUP_HELPER = new SWCDataServiceHelper("hsbs_bizitemgroup");

    /**
     * 计薪期间类型 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSBS_CALPERIODTYPE_HELPER = new SWCDataServiceHelper("hsbs_calperiodtype");

    /**
     * 计薪频率 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSBS_CALFREQUENCY_HELPER = new SWCDataServiceHelper("hsbs_calfrequency");

    /**
     * 人员任职信息 DataServiceHelper
     */
    public static final SWCDataServiceHelper HRPI_EMPPOSORGREL_HELPER = new SWCDataServiceHelper("hrpi_empposorgrel");

    /**
     * 导入模板 DataServiceHelper
     */
    public static final SWCDataServiceHelper BOS_IMPORTTEMPLATE_HELPER = new SWCDataServiceHelper("bos_importtemplate");

    /**
     * 用户 DataServiceHelper
     */
    public static final SWCDataServiceHelper BOS_USER_HELPER = new SWCDataServiceHelper("bos_user");

    /**
     * 货币 DataServiceHelper
     */
    public static final SWCDataServiceHelper BD_CURRENCY_HELPER = new SWCDataServiceHelper("bd_currency");

    /**
     * 工资发放文件 DataServiceHelper
     */
    public static final SWCDataServiceHelper HSAS_SALARYFILE_HELPER = new SWCDataServiceHelper("hsas_salaryfile");

}
