/*
 * Message-queue consumer that reads an apply number and a list of business data ids from a map
 * payload and runs BizDataHelper.intervalTransSalary for them. The message is acknowledged after
 * normal processing and denied on any exception.
 */
package kd.swc.hpdi.business.consumer;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.swc.hpdi.business.helper.BizDataHelper;

public class BizDataTransSalaryConsumer implements MessageConsumer {

    private static final Log log = LogFactory.getLog(BizDataTransSalaryConsumer.class);

    @SuppressWarnings({"unchecked"})
    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        try {
            Map<String, Object> messageData = (Map) message;
            // A null or empty message is still acknowledged, but no work is done.
            if (null != messageData && !messageData.isEmpty()) {
                String applyno = (String) messageData.get("applyno");
                List<Object> bizDataIds = (List<Object>) messageData.get("bizDataIds");

                log.info("BizDataTransSalaryConsumer.onMessage, begin ,applyno ={}", applyno);
                BizDataHelper.intervalTransSalary(applyno, bizDataIds);
                log.info("BizDataTransSalaryConsumer.onMessage, end ,applyno ={}", applyno);
            }
            acker.ack(messageId);
        } catch (Exception e) {
            log.error("BizDataTransSalaryConsumer.onMessage, error. ");
            // Any exception, including a failed cast of the payload or its entries, denies the
            // message instead of acknowledging it.
            acker.deny(messageId);
        }

    }
}
