/*
 * Before a batch of core HR messages is handled, this pushes the people it names to the payroll
 * side. It collects the nonzero person ids, looks up their employee numbers in hrpi_person, and
 * calls the hsas IPersonService syncData service with them while holding a distributed lock. The
 * result counts as success only when the service reports success and hsas_syncpersonhrlog holds no
 * failed rows for the returned monitor number. Any failure reasons found there are joined into the
 * error message. Empty input, or ids that match no person, return a 200 response with no data.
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
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.service.ICollaPreTask;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 同步计薪人员前处理
 *
 */
public class SalaryPersonSyncPreTaskServiceImpl implements ICollaPreTask {

    @Override
    public ResponseDTO<Map<String, Object>> execute(List<CoreHRMessageContentEntity> msgEntities) {
        // Null and zero ids are dropped here, but duplicates are not removed.
        List<Long> personIds = msgEntities.stream().filter(item -> item.getPersonId() != null && item.getPersonId() != 0).map(CoreHRMessageContentEntity::getPersonId).collect(Collectors.toList());
        // With nothing to sync, the message batch is allowed to go on as a success.
        if (CollectionUtils.isEmpty(personIds)) {
            return new ResponseDTO<>("200", null, null);
        }

        //查询人员信息
        SWCDataServiceHelper personSWCDataServiceHelper = new SWCDataServiceHelper("hrpi_person");
        // Only id and number are read, and ids that have no hrpi_person row are left out without
        // an error.
        DynamicObject[] query = personSWCDataServiceHelper.query("id, number", new QFilter[]{new QFilter("id", "in", personIds)});
        if (query == null || query.length == 0) {
            return new ResponseDTO<>("200", null, null);
        }

        // The remote service gets employee numbers under the key empnumbers, not person ids.
        Map<String, Object> queryParam = new HashMap<>(16);
        queryParam.put("empnumbers", Arrays.stream(query)
                .map(item -> item.getString("number"))
                .collect(Collectors.toList()));

        // 同步人员锁
        String key = query[0].getString("number");
        // The lock name is built from the number of the first person returned, so two batches
        // whose first person matches run one after the other.
        DLock lock = DLock.create("SalaryPersonSyncPreTaskServiceImpl_" + key);
        // The call waits up to 10000 ms for the lock. If that fails, it calls forceUnlock and then
        // blocks in lock() until the lock is acquired.
        if (!lock.tryLock(10000L)) {
            DLock.forceUnlock(new String[]{"SalaryPersonSyncPreTaskServiceImpl_" + key});
            lock.lock();
        }
        try {
            Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeSWCService("hsas", "IPersonService", "syncData", new Object[]{queryParam});
            // A missing success flag is treated as failure.
            Boolean isSuccess = MapUtils.getBoolean(result, "success", Boolean.FALSE);
            String monitorNumber = MapUtils.getString(result, "monitorNumber");
            SWCDataServiceHelper syncPersonDataHelper = new SWCDataServiceHelper("hsas_syncpersonhrlog");
            // This loads only the log rows marked F for the batch identified by monitorNumber.
            DynamicObject[] dynamicObjects = syncPersonDataHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("batchnumber", "=", monitorNumber), new QFilter("syncstatus", "=", "F")});
            // Both checks must pass. A false flag with no failed rows still gives an error, with
            // an empty reason.
            if (isSuccess && dynamicObjects.length == 0) {
                return ResponseDTO.success(Collections.emptyMap());
            } else {
                // Failure reasons from the log rows are put into the message, one per line.
                String errorMsg = Arrays.stream(dynamicObjects).map(item -> item.getString("syncfailurereason")).collect(Collectors.joining(System.lineSeparator()));
                return ResponseDTO.error(null, ResManager.loadKDString("同步计薪人员失败，失败原因：{0}。", "SalaryPersonSyncPreTaskServiceImpl_0", "swc-hpdi-business",
                        new Object[]{errorMsg}));
            }
        } catch (Exception ex) {
            // Any exception from the remote call or from the log query ends here as code 500
            // carrying the exception message.
            return new ResponseDTO<>("500", null, ResManager.loadKDString("同步计薪人员失败，失败原因：{0}。", "SalaryPersonSyncPreTaskServiceImpl_0", "swc-hpdi-business",
                    new Object[]{ex.getMessage()}));
        } finally {
            // Unlock and close run on every path out of the try, including both returns inside it.
            lock.unlock();
            lock.close();
        }
    }
}
