/*
 * Provides the shared data for the collaboration tests. seed inserts everything in one SQL batch:
 * the people, employees and department assignments named in MSG, salary files under unit 100,
 * publisher PUB with subscription SUB_HIRE, action 62 of type HIRE, three apps and two payroll
 * rules. It also inserts arrangement 90, with one entry per rule, and an API set mapping the
 * person API's number output to personnumber. msgReceive and task save records that point into
 * this data, so seed must run first. Ids line up: person 11 has employee 21 and department
 * assignment 31, which task derives as personId + 10 and personId + 20.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Launcher;

/** Shared seed of the collaboration tests: two hired people of unit 100, subscription SUB_HIRE, arrangement 90. */
public final class CollaTestData {
    private CollaTestData() {
    }

    /**
     * Each element of this message links a person to the employee and department-assignment ids
     * seeded below. Both hires share the effect date 2024-05-01 and flow type 1.
     */
    public static final String MSG = "[{\"personId\":11,\"employeeId\":21,\"depempId\":31,\"effectTime\":\"2024-05-01\",\"flowType\":\"1\"},"
            + "{\"personId\":12,\"employeeId\":22,\"depempId\":32,\"effectTime\":\"2024-05-01\",\"flowType\":\"1\"}]";

    public static void seed() throws Exception {
        // Department assignments 31 and 32 point at org 101 and duty roles 501 and 502. Salary
        // files tie employees 21 and 22 to unit 100, the create org of arrangement 90. Rules 81
        // and 82 have status C, are enabled, and have source versions 181 and 182. Arrangement
        // entry 901 uses app hsas without manual verification, and entry 902 uses hsbs with it.
        Launcher.sql("INSERT INTO t_hrpi_person (fid, fnumber) VALUES (11, 'E01'), (12, 'E02');\n"
                + "INSERT INTO t_hrpi_employee (fid, fnumber) VALUES (21, 'E01'), (22, 'E02');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fnumber, fname) VALUES (100, 'BU01', '薪酬中心'), (101, 'D01', '研发部');\n"
                + "INSERT INTO t_haos_dutyworkrole (fid, fnumber) VALUES (501, 'DW01'), (502, 'DW02');\n"
                + "INSERT INTO t_hrpi_depemp (fid, fnumber, fadminorgid, fdutyworkrolesid) VALUES (31, 'DE01', 101, 501), (32, 'DE02', 101, 502);\n"
                + "INSERT INTO t_hsas_salaryfile (fid, femployeeid, fdepempid, forgid, fdatastatus, fstartdate) VALUES "
                + "(41, 21, 31, 100, '1', '2020-01-01'), (42, 22, 32, 100, '1', '2020-01-01');\n"
                + "INSERT INTO t_hrcs_msgpublisher (fid, fnumber) VALUES (51, 'PUB');\n"
                + "INSERT INTO t_hrcs_msgsubscriber (fid, fnumber, fmsgsubno, fmsgpublisherid) VALUES (52, 'SUB_HIRE', 'SUB_HIRE', 51);\n"
                + "INSERT INTO t_hbss_actiontype (fid, fnumber) VALUES (61, 'HIRE');\n"
                + "INSERT INTO t_hbss_action (fid, factiontypeid) VALUES (62, 61);\n"
                + "INSERT INTO t_bos_bizapp (fid, fnumber) VALUES (71, 'hsas'), (72, 'hsbs'), (73, 'hrpi');\n"
                + "INSERT INTO t_hsas_payrollactg (fid, fnumber, fstatus, fenable, fsourcevid) VALUES (81, 'R1', 'C', '1', 181), (82, 'R2', 'C', '1', 182);\n"
                + "INSERT INTO t_hpdi_taskarrange (fid, fnumber, fcreateorgid, fmsgsubscriberid, fstatus, fenable, fimmediately, fiscurrentversion) "
                + "VALUES (90, 'TA01', 100, 52, 'C', '1', '1', '1');\n"
                + "INSERT INTO t_hpdi_taskarrange_entryentity (fid, fparentid, fseq, fappid, fcollaruletype, fcollaruleid, fismanualverify) "
                + "VALUES (901, 90, 1, 71, 'hsas_payrollactg', 81, '0'), (902, 90, 2, 72, 'hsas_payrollactg', 82, '1');\n"
                // the API set of the subscription: the person API reads the person's number
                + "INSERT INTO t_hrcs_apideploy (fid, fnumber, fbizappid, fservice, fmethod, fentity) "
                + "VALUES (55, 'API_PERSON', 73, 'IHRPICollaApiService', 'queryPerson', 'hrpi_person');\n"
                + "INSERT INTO t_hrcs_msgsubscriber_apideploys (fid, fparentid, fseq, fbasedataid) VALUES (56, 52, 1, 55);\n"
                + "INSERT INTO t_hpdi_subapiset (fid, fnumber, fenable, fstatus, fmsgsubscriberid) VALUES (57, 'SAS01', '1', 'C', 52);\n"
                + "INSERT INTO t_hpdi_subapiset_entryentity (fid, fparentid, fseq, fapideployid) VALUES (58, 57, 1, 55);\n"
                + "INSERT INTO t_hpdi_subapiset_inputsubentryentity (fid, fparentid, fseq, ffieldkey, ffieldsource) VALUES (59, 58, 1, 'id', 'personId');\n"
                + "INSERT INTO t_hpdi_subapiset_outputsubentryentity (fid, fparentid, fseq, fapifieldkey, fmapfieldkey) VALUES (60, 58, 1, 'number', 'personnumber');\n");
    }

    /** a saved message receive record of SUB_HIRE */
    public static DynamicObject msgReceive(long id, String content) {
        // Saves a receive record with action 62, subscription SUB_HIRE and create status A, then
        // reloads it so the caller gets the stored row.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hpdi_msgreceive");
        DynamicObject record = helper.generateEmptyDynamicObject();
        // The id is set explicitly so tests can query the record by a known value. The number is
        // "MR" plus the id, which shows up in verification bill numbers such as MR200-1.
        record.set("id", id);
        record.set("number", "MR" + id);
        record.set("msgsubno", "SUB_HIRE");
        record.set("msgaction", 62L);
        record.set("msgcontent", content);
        record.set("taskcreatestatus", "A");
        helper.saveOne(record);
        return helper.queryOne(id);
    }

    /** a saved task of arrangement 90 for person 11 (or personId) with one entry per rule id */
    public static DynamicObject task(long msgReceiveId, long personId, String status, String flowType, Date createTime, long... ruleIds) {
        // Builds a task under arrangement 90 and org 100. The employee and department-assignment
        // ids are personId plus 10 and plus 20, which matches the seed for persons 11 and 12.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hpdi_taskcenter");
        DynamicObject task = helper.generateEmptyDynamicObject();
        task.set("taskrule", 90L);
        task.set("org", 100L);
        task.set("orgmsgrecvcenter", msgReceiveId);
        task.set("person", personId);
        task.set("employee", personId + 10);
        task.set("depemp", personId + 20);
        task.set("taskexecutestatus", status);
        task.set("flowtype", flowType);
        task.set("enable", "1");
        task.set("createtime", createTime);
        // Each rule id adds one hsas_payrollactg entry in entry status B, so passing no ids gives
        // a task without entries.
        for (long ruleId : ruleIds) {
            DynamicObject entry = task.getDynamicObjectCollection("entryentity").addNew();
            entry.set("collarule", ruleId);
            entry.set("collaruleclass", "hsas_payrollactg");
            entry.set("taskexecutestatusent", "B");
        }
        helper.saveOne(task);
        // The task is reloaded by primary key, so the returned object is the saved row.
        return helper.queryOne(task.getPkValue());
    }
}
