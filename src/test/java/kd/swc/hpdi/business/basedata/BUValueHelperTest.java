/*
 * Exercises BUValueHelper.matchHrBu for a message on depemp 301, whose relation with data status 1
 * points to org 501, and checks which HR business unit number it returns. With the
 * SWC_HPDI_COLLACTRFUNCTIONAL property set to true, strategy 1050's unit is chosen. Otherwise a
 * salary file with status 1 for employee 201 and depemp 301 supplies its org 903. Without such a
 * file, strategy 1020's unit is used.
 */
package kd.swc.hpdi.business.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import standin.Fresh;
import standin.Launcher;

class BUValueHelperTest {
    private final CoreHRMessageContentEntity msg = new CoreHRMessageContentEntity();

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // depemp 301 works in org 501 (an older, discarded record in org 502); strategies of org 501: 1050 -> BU 901, 1020 -> BU 902
        Launcher.sql("INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (501, 'ORG01');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (901, 'BU_CDM');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (902, 'BU_PAY');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (903, 'BU_FILE');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fdepempid, fadminorgid, fiscurrentversion, fdatastatus) VALUES (600, 301, 502, '1', '-1');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fdepempid, fadminorgid, fiscurrentversion, fdatastatus) VALUES (601, 301, 501, '1', '1');\n"
                + "INSERT INTO t_hrcs_manageempstrategy (fid, forgid, fbusinessfield, fhrbuid) VALUES (71, 501, 1050, 901);\n"
                + "INSERT INTO t_hrcs_manageempstrategy (fid, forgid, fbusinessfield, fhrbuid) VALUES (72, 501, 1020, 902);\n");
        msg.setPersonId(101L);
        msg.setEmployeeId(201L);
        msg.setComempId(251L);
        msg.setDepempId(301L);
        msg.setEffectTime(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-01"));
    }

    @AfterEach
    void tearDown() {
        // Clears the switch after each test, because the switch-off tests expect the property to
        // be unset and a true value left by another test would change their result.
        System.clearProperty("SWC_HPDI_COLLACTRFUNCTIONAL");
    }

    @Test
    void switchOnUsesThe1050Strategy() throws Exception {
        System.setProperty("SWC_HPDI_COLLACTRFUNCTIONAL", "true");
        // The file is valid here, yet the expected BU_CDM comes from strategy 1050 rather than the
        // file's org 903.
        addSalaryFile("1");
        assertEquals("BU_CDM", hrbu());
    }

    @Test
    void switchOffUsesTheMatchingSalaryFilesOrg() throws Exception {
        addSalaryFile("1");
        assertEquals("BU_FILE", hrbu());
    }

    @Test
    void switchOffWithoutValidSalaryFileUsesThe1020Strategy() throws Exception {
        // A file with status -1 is not used, so the result falls back to strategy 1020, BU_PAY.
        addSalaryFile("-1");
        assertEquals("BU_PAY", hrbu());
    }

    private void addSalaryFile(String dataStatus) throws Exception {
        Launcher.sql("INSERT INTO t_hsas_salaryfile (fid, femployeeid, fdepempid, forgid, fdatastatus, fstartdate)"
                + " VALUES (81, 201, 301, 903, '" + dataStatus + "', '2024-01-01');\n");
    }

    private String hrbu() {
        // Reads the hrbu entry as a DynamicObject and compares its number, so a missing hrbu would
        // fail with a NullPointerException rather than an assertion.
        return ((DynamicObject) BUValueHelper.matchHrBu("SUB1", msg).get("hrbu")).getString("number");
    }
}
