/*
 * Before a batch of core HR messages is handled, this refreshes the personal income tax file data
 * of the people it names. It does so only when tax calculation is enabled for CHINA_COUNTRY_ID. It
 * collects the nonzero person ids, turns them into employee numbers through hrpi_person, and sends
 * them to the itc IDataSynService taxFileDataUpdate service. A result code of 200 counts as
 * success; any other code or an exception gives an error response. Disabled tax calculation, empty
 * input or ids with no matching person return 200 with no data.
 */
package kd.swc.hpdi.business.service.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.service.ICollaPreTask;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 同步中国个税人员前处理
 *
 */
public class TaxPersonSyncPreTaskServiceImpl implements ICollaPreTask {

    /**
     * 中国地区id
     */
    public static final long CHINA_COUNTRY_ID = 1000001L;

    @Override
    public ResponseDTO<Map<String, Object>> execute(List<CoreHRMessageContentEntity> msgEntities) {
        // A null status counts as disabled, so nothing is sent and the batch goes on.
        Boolean isTaxEnable = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(CHINA_COUNTRY_ID);
        if (isTaxEnable == null || !isTaxEnable) {
            return new ResponseDTO<>("200", null, null);
        }

        // Null and zero ids are dropped here, but duplicates are kept.
        List<Long> personIds = msgEntities.stream().filter(item -> item.getPersonId() != null && item.getPersonId() != 0).map(CoreHRMessageContentEntity::getPersonId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personIds)) {
            return new ResponseDTO<>("200", null, null);
        }

        //查询人员信息
        SWCDataServiceHelper personSWCDataServiceHelper = new SWCDataServiceHelper("hrpi_person");
        // Ids with no hrpi_person row are left out without an error.
        DynamicObject[] query = personSWCDataServiceHelper.query("id, number", new QFilter[]{new QFilter("id", "in", personIds)});
        if (query == null || query.length == 0) {
            return new ResponseDTO<>("200", null, null);
        }

        // The tax service gets employee numbers under empnumbers, the same key the payroll sync
        // uses.
        Map<String, Object> queryParam = new HashMap<>(16);
        queryParam.put("empnumbers", Arrays.stream(query)
                .map(item -> item.getString("number"))
                .collect(Collectors.toList()));

        try {
            Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSITService("itc", "IDataSynService", "taxFileDataUpdate",
                    new Object[]{queryParam});
            // A missing code defaults to 500, so an empty or null result counts as failure.
            Integer resultCode = MapUtils.getInteger(result, "code", 500);
            if (200 == resultCode) {
                return ResponseDTO.success(Collections.emptyMap());
            } else {
                // The service's own errorMsg is put into the message text.
                return ResponseDTO.error(null, ResManager.loadKDString("更新个税人员失败：{0}。", "TaxPersonSyncPreTaskServiceImpl_0", "swc-hpdi-business", new Object[]{MapUtils.getString(result, "errorMsg")}));
            }
        } catch (Exception ex) {
            // Any exception gives code 500 with a fixed text saying the tax application is not
            // found or is restarting.
            return new ResponseDTO<>("500", null, ResManager.loadKDString("更新个税人员失败：未找到中国个税应用，或应用正在重启，请联系管理员。", "TaxPersonSyncPreTaskServiceImpl_1", "swc-hpdi-business", new Object[]{ex.getMessage()}));
        }

    }
}
