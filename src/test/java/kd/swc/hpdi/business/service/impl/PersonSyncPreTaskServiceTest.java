/*
 * Exercises the salary and tax person-sync pre-tasks against two people, of whom only E001 also
 * has an employee row. Each test builds a message list with the messages helper, one entity per
 * person id, passes it to execute and checks the returned ResponseDTO. The salary tests also check
 * the distributed lock named after the first person's number. The tax test steers behaviour
 * through a system property, which tearDown clears after every test.
 */
package kd.swc.hpdi.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class PersonSyncPreTaskServiceTest {
    @BeforeEach
    void setUp() throws Exception {
        // Runs before the inserts so every test starts from the same three rows with fixed ids.
        Fresh.db();
        // people E001 and E002; only E001 is an HR employee
        Launcher.sql("INSERT INTO t_hrpi_person (fid, fnumber) VALUES (101, 'E001');\n"
                + "INSERT INTO t_hrpi_person (fid, fnumber) VALUES (102, 'E002');\n"
                + "INSERT INTO t_hrpi_employee (fid, fnumber) VALUES (201, 'E001');\n");
    }

    @AfterEach
    void tearDown() {
        // Removes the property the tax test sets, so its value cannot carry into other tests in
        // the same JVM.
        System.clearProperty("standin.taxcal.enable");
    }

    @Test
    void salarySyncSucceedsForKnownPeopleAndReportsUnknownOnes() {
        SalaryPersonSyncPreTaskServiceImpl service = new SalaryPersonSyncPreTaskServiceImpl();
        // Person 101 maps to E001, which has an employee row, so a run with only this message is
        // expected to succeed.
        assertTrue(service.execute(messages(101L)).isSuccess());

        // Adding 102 (E002, a person without an employee row) makes the whole call fail, and the
        // error text names that number.
        ResponseDTO<Map<String, Object>> failed = service.execute(messages(101L, 102L));
        assertEquals(false, failed.isSuccess());
        assertTrue(failed.getErrorMsg().contains("工号E002在人力资源系统中不存在员工"), failed.getErrorMsg());
        // Three log rows are expected over both calls, matching one row per message sent: one in
        // the first call and two in the second.
        assertEquals(3, new SWCDataServiceHelper("hsas_syncpersonhrlog").query("", null).length);
        // the lock named after the first person is free again
        DLock lock = DLock.create("SalaryPersonSyncPreTaskServiceImpl_E001");
        // tryLock(0L) returns at once, so it succeeds only if execute released the lock, including
        // after the failing second call.
        assertTrue(lock.tryLock(0L));
        lock.unlock();
    }

    @Test
    void salarySyncTakesOverALockHeldPastItsWait() throws Exception {
        // The test takes the E001 lock itself without waiting, so execute finds it held and is
        // never given it back.
        DLock stuck = DLock.create("SalaryPersonSyncPreTaskServiceImpl_E001");
        assertTrue(stuck.tryLock(0L));
        // execute runs on another thread because this thread holds the lock; a blocking call there
        // cannot hang the test thread.
        CompletableFuture<ResponseDTO<Map<String, Object>>> run =
                CompletableFuture.supplyAsync(() -> new SalaryPersonSyncPreTaskServiceImpl().execute(messages(101L)));
        try {
            // The 30-second bound caps the wait; success means execute went ahead although this
            // thread still held the lock.
            assertTrue(run.get(30, TimeUnit.SECONDS).isSuccess());
        } finally {
            // Released in finally so a timeout or failed assertion does not leave the lock held.
            stuck.unlock();
        }
    }

    @Test
    void taxSyncIsSkippedWhileTaxIsOffAndReportsTheServicesError() {
        TaxPersonSyncPreTaskServiceImpl service = new TaxPersonSyncPreTaskServiceImpl();
        System.setProperty("standin.taxcal.enable", "false");
        // With tax off, the call for 102 (no employee row) still answers code "200" with no data,
        // so the employee check is not reached.
        ResponseDTO<Map<String, Object>> skipped = service.execute(messages(102L));
        assertEquals("200", skipped.getCode());
        assertNull(skipped.getData());

        System.setProperty("standin.taxcal.enable", "true");
        assertTrue(service.execute(messages(101L)).isSuccess());
        // With tax on, 101 alone succeeds, but adding 102 fails and the message names E002.
        ResponseDTO<Map<String, Object>> failed = service.execute(messages(101L, 102L));
        assertEquals(false, failed.isSuccess());
        assertTrue(failed.getErrorMsg().contains("E002"), failed.getErrorMsg());
    }

    /**
     * One message per id, in the order given; only the person id is set.
     */
    private static List<CoreHRMessageContentEntity> messages(Long... personIds) {
        List<CoreHRMessageContentEntity> list = new ArrayList<>();
        for (Long personId : personIds) {
            CoreHRMessageContentEntity msg = new CoreHRMessageContentEntity();
            msg.setPersonId(personId);
            list.add(msg);
        }
        return list;
    }
}
