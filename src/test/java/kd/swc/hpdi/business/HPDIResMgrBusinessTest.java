/*
 * Checks that each HPDIResMgrBusiness message builder places its arguments into a fixed text. For
 * example, 10, 7 and 3 become the total, success and failure counts of the rollback message.
 */
package kd.swc.hpdi.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HPDIResMgrBusinessTest {
    @Test
    void messagesCarryTheirArguments() {
        assertEquals("必录项未录入：数值", HPDIResMgrBusiness.getMsgOfMustInput("数值"));
        assertEquals("共10条数据，撤回成功7条，失败3条；", HPDIResMgrBusiness.getMsgOfRollbackResult(10, 7, 3));
        assertEquals("“业务数据分录”第3行，失效日期未发生变化，请核实。", HPDIResMgrBusiness.getMsgOfExpiryDateUnchanged(3));
        assertEquals("更新失效日期需晚于原业务数据已使用的日期区间（开始时间：P1，结束日期：2）。",
                HPDIResMgrBusiness.getMsgOfUpdateExpiryDateLaterThanPeriod("P1", "2"));
        assertEquals("业务项目“编码”和“名称”必填一项。", HPDIResMgrBusiness.getMsgOfItemRequired());
    }
}
