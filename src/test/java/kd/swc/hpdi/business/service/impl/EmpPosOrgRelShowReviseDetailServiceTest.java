/*
 * Checks EmpPosOrgRelShowReviseDetailService, which builds FormShowParameter objects describing
 * revisions of t_hrpi_empposorgrel records. showSingle compares the before and after versions of
 * one record field by field and colors the revised field's after value red. It sends the rows,
 * header data and column titles as JSON strings in custom parameters. showMulti lists every record
 * of one revise log, one row per detail, carrying its reason and the after version's values in the
 * order added, revised, deleted. Both methods return an Optional, and orElseThrow makes an empty
 * result fail the test.
 */
package kd.swc.hpdi.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import standin.Fresh;
import standin.Launcher;

class EmpPosOrgRelShowReviseDetailServiceTest {
    private final EmpPosOrgRelShowReviseDetailService service = new EmpPosOrgRelShowReviseDetailService();

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // log 500: record 70 moved from 研发部 (version 71) to 测试部 (version 72), record 80 added, record 90 deleted
        Launcher.sql("INSERT INTO t_hrpi_person (fid, fnumber, fname) VALUES (7, 'E007', '张三');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fname) VALUES (100, '研发部');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fname) VALUES (101, '测试部');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fboid, fstartdate) VALUES (71, 7, 100, 70, DATE '2024-01-01');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fboid, fstartdate) VALUES (72, 7, 101, 70, DATE '2024-01-01');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fboid, fstartdate) VALUES (80, 7, 100, 80, DATE '2024-03-01');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fboid, fstartdate) VALUES (90, 7, 100, 90, DATE '2023-03-01');\n"
                + "INSERT INTO t_hrpi_reviselog (fid, fnumber) VALUES (500, 'RL1');\n"
                + "INSERT INTO t_hrpi_revisedetail (fid, freviselogid, fboid, frevisetype, frevisebeforeid, freviseafterid) VALUES (501, 500, 70, '5', 71, 72);\n"
                + "INSERT INTO t_hrpi_revisedetail (fid, freviselogid, fboid, frevisetype, frevisebeforeid, freviseafterid) VALUES (502, 500, 80, '0', 0, 80);\n"
                + "INSERT INTO t_hrpi_revisedetail (fid, freviselogid, fboid, frevisetype, frevisebeforeid, freviseafterid) VALUES (503, 500, 90, '1', 90, 0);\n"
                + "INSERT INTO t_hrpi_revisedetail_entryentity (fid, fparentid, fseq, ffield, frevisereason, frevisedesc) VALUES (511, 501, 1, 'adminorg', '组织调整', '调入测试部');\n"
                + "INSERT INTO t_hrpi_revisedetail_entryentity (fid, fparentid, fseq, ffield, frevisereason) VALUES (521, 502, 1, 'startdate', '补录');\n");
    }

    @Test
    void showSingleGivesBeforeAndAfterWithTheRevisedFieldInRed() {
        // Revise type '5' is detail 501, the change of record 70 from version 71 to version 72.
        FormShowParameter parameter = service.showSingle(Map.of("reviseDetId", 501L, "reviseBoId", 70L,
                "reviseBeforeId", 71L, "reviseAfterId", 72L, "reviseType", "5")).orElseThrow();

        assertEquals("hpdi_empsigledetail", parameter.getFormId());
        assertEquals("任职经历修订详情", parameter.getCaption());
        // The header's reviseReason comes from detail 501's entry row for field adminorg.
        assertEquals("组织调整", JSON.parseObject((String) parameter.getCustomParam("billData")).getString("reviseReason"));
        JSONArray rows = JSON.parseArray((String) parameter.getCustomParam("entryData"));
        // There are three rows: person, then adminorg, then startdate. Only adminorg was revised,
        // so only its row has a renderColor.
        assertEquals(3, rows.size());
        JSONObject adminOrg = rows.getJSONObject(1);
        assertEquals("行政组织", adminOrg.getJSONObject("data").getString("fieldName"));
        assertEquals("研发部", adminOrg.getJSONObject("data").getString("revisebefore"));
        assertEquals("测试部", adminOrg.getJSONObject("data").getString("reviseafter"));
        assertEquals("#ff0000", adminOrg.getJSONObject("renderColor").getString("reviseafter"));
        // The person row shows the name instead of the id 7.
        assertEquals("张三", rows.getJSONObject(0).getJSONObject("data").getString("reviseafter"));
        assertNull(rows.getJSONObject(0).get("renderColor"));
        // There is one column title per field row.
        assertEquals(3, JSON.parseArray((String) parameter.getCustomParam("fieldParamMaps")).size());
    }

    @Test
    void showMultiListsTheRecordsOfOneLogByRevisionTypeWithTheirReasons() {
        // Only the log id is given, and the service finds details 501 to 503 by itself.
        FormShowParameter parameter = service.showMulti(Map.of("reviseLogId", 500L)).orElseThrow();

        assertEquals("hpdi_dynamicentry", parameter.getFormId());
        assertEquals("任职经历修订详情", parameter.getCaption());
        List<JSONObject> rows = JSON.parseArray((String) parameter.getCustomParam("entryData")).stream()
                .map(row -> ((JSONObject) row).getJSONObject("data")).collect(Collectors.toList());
        // added, then revised, then deleted
        assertEquals(List.of("80", "70", "90"), rows.stream().map(row -> row.getString("_$reviseboid")).collect(Collectors.toList()));
        // Added record 80 carries the reason from its own entry row even though its before id is
        // 0.
        assertEquals("补录", rows.get(0).getString("_$revisereason"));
        assertEquals("组织调整", rows.get(1).getString("_$revisereason"));
        // For the revised record the values come from after version 72, so adminorg is 101 rather
        // than 100.
        assertEquals(101L, rows.get(1).getLongValue("adminorg"));
        // startdate reads back as a yyyy-MM-dd string.
        assertEquals("2024-01-01", rows.get(1).getString("startdate"));
        assertEquals(501L, rows.get(1).getLongValue("_$revisedetid"));
        // renderColor sits beside data on the raw row object, not inside it.
        JSONObject revisedColors = JSON.parseArray((String) parameter.getCustomParam("entryData")).getJSONObject(1).getJSONObject("renderColor");
        assertEquals("#ff0000", revisedColors.getString("adminorg"));
        List<String> keys = JSON.parseArray((String) parameter.getCustomParam("fieldParamMaps")).stream()
                .map(title -> ((JSONObject) title).getString("key")).collect(Collectors.toList());
        // The first five keys are the two _$ columns followed by person, adminorg and startdate in
        // order.
        assertEquals(List.of("_$viewdetail", "_$revisetype", "person", "adminorg", "startdate"), keys.subList(0, 5));
    }
}
