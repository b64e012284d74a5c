/*
 * Message-queue consumer that takes a business data bill id and reloads that bill only if it still
 * meets the submit conditions. A qualifying bill is passed to BizDataHelper.submissionDoForTask.
 * The message is acknowledged after normal processing and denied when any exception is thrown.
 */
package kd.swc.hpdi.business.consumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

public class SyncBizDataConsumer implements MessageConsumer {

    private static final Log log = LogFactory.getLog(SyncBizDataConsumer.class);

    @SuppressWarnings({"unchecked"})
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        try {
            Map<String, Object> messageData = (Map) message;
            if (null != messageData && !messageData.isEmpty()) {
                // The id must arrive as a Long; any other type fails the cast and ends in the deny
                // branch.
                Long bizdatabillid = (Long) messageData.get("bizdatabillid");

                log.info("SyncBizDataConsumer.onMessage, begin ,bizdatabillid ={}", bizdatabillid);


                SWCDataServiceHelper bizDataBillHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
                // The bill qualifies only with billstatus C and a datastatus in the set holding 1,
                // so a bill whose status has changed since the message was sent is not processed.
                Set<String> dataStatusSet = new HashSet<>(4);
                dataStatusSet.add("1");
                QFilter billstatusFilter = new QFilter("billstatus", "=", "C");
                QFilter bizDataFilter = new QFilter("datastatus", "in", dataStatusSet);
                QFilter bizdatabillidFilter = new QFilter("id", "=", bizdatabillid);

                // Selects the entity's standard properties from SWCHisBaseDataHelper plus
                // bizitemgroup.modeltype, which the bill object passed on will therefore carry.
                DynamicObject bizDataBill = bizDataBillHelper.queryOne(SWCHisBaseDataHelper.getSelectProperties(bizDataBillHelper.getEntityName()) + ",bizitemgroup.modeltype", new QFilter[]{billstatusFilter, bizDataFilter, bizdatabillidFilter});
                if (bizDataBill == null) {
                    log.info("SyncBizDataConsumer.onMessage, end ,bizdatabillid ={}, bizDataBill is null.", bizdatabillid);
                    acker.ack(messageId);
                    return;
                }
                BizDataHelper.submissionDoForTask(bizDataBill);
                log.info("SyncBizDataConsumer.onMessage, end ,bizdatabillid ={}", bizdatabillid);
            }
            acker.ack(messageId);
        } catch (Exception e) {
            log.error("SyncBizDataConsumer.onMessage, error ", e);
            acker.deny(messageId);
        }

    }
}
