/*
 * Tests SubApiSettingHelper against subscription SUB1, whose configuration S1 holds two API
 * entries. API 11 is converted into hsas_person through input and output field mappings. API 12 is
 * not converted, and its adminorg_id output is mapped to base data 32. The tests cover the API
 * list built for a subscription, XML parsing, and executeSubApiSet, which queries each API with
 * values from the entity data and answers with both raw and converted results.
 */
package kd.swc.hpdi.business.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.swc.hpdi.common.entity.ApiXmlData;
import standin.Fresh;
import standin.Launcher;

class SubApiSettingHelperTest {
    private final SubApiSettingHelper helper = SubApiSettingHelper.getInstance();

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // subscription SUB1 names API 11 (person) on the hrcs side; its configuration 40 also holds API 12 (org relation)
        Launcher.sql("INSERT INTO t_bos_bizapp (fid, fnumber) VALUES (2, 'hrpi');\n"
                + "INSERT INTO t_hrcs_apideploy (fid, fnumber, fapitype, fbizappid, fservice, fmethod, fentity) VALUES (11, 'API_PERSON', '1', 2, 'IHRPICollaApiService', 'queryPerson', 'hrpi_person');\n"
                + "INSERT INTO t_hrcs_apideploy (fid, fnumber, fapitype, fbizappid, fservice, fmethod, fentity) VALUES (12, 'API_REL', '1', 2, 'IHRPICollaApiService', 'queryEmpPosOrgRel', 'hrpi_empposorgrel');\n"
                + "INSERT INTO t_hrcs_msgsubscriber (fid, fnumber) VALUES (20, 'SUB1');\n"
                + "INSERT INTO t_hrcs_msgsubscriber_apideploys (fid, fparentid, fseq, fbasedataid) VALUES (21, 20, 1, 11);\n"
                + "INSERT INTO t_bos_entityobject (fid, fnumber) VALUES (31, 'hsas_person');\n"
                + "INSERT INTO t_bos_entityobject (fid, fnumber) VALUES (32, 'haos_adminorghr');\n"
                + "INSERT INTO t_hpdi_subapiset (fid, fnumber, fenable, fstatus, fmsgsubscriberid) VALUES (40, 'S1', '1', 'C', 20);\n"
                + "INSERT INTO t_hpdi_subapiset_entryentity (fid, fparentid, fseq, fapideployid, fisconvertobject, ftargetobjectid) VALUES (41, 40, 1, 11, '1', 31);\n"
                + "INSERT INTO t_hpdi_subapiset_inputsubentryentity (fid, fparentid, fseq, ffieldkey, ffieldsource) VALUES (411, 41, 1, 'id', 'personId');\n"
                + "INSERT INTO t_hpdi_subapiset_outputsubentryentity (fid, fparentid, fseq, fapifieldkey, fmapfieldkey) VALUES (412, 41, 1, 'number', 'personnumber');\n"
                + "INSERT INTO t_hpdi_subapiset_outputsubentryentity (fid, fparentid, fseq, fapifieldkey) VALUES (413, 41, 2, 'name');\n"
                + "INSERT INTO t_hpdi_subapiset_entryentity (fid, fparentid, fseq, fapideployid, fisconvertobject) VALUES (42, 40, 2, 12, '0');\n"
                + "INSERT INTO t_hpdi_subapiset_inputsubentryentity (fid, fparentid, fseq, ffieldkey, ffieldsource) VALUES (421, 42, 1, 'depemp', 'depempId');\n"
                + "INSERT INTO t_hpdi_subapiset_outputsubentryentity (fid, fparentid, fseq, fapifieldkey, fmapbasedataid) VALUES (422, 42, 1, 'adminorg_id', 32);\n"
                + "INSERT INTO t_hrpi_person (fid, fnumber, fname) VALUES (101, 'P001', '张三');\n"
                + "INSERT INTO t_haos_adminorghr (fid, fnumber) VALUES (501, 'ORG01');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fdepempid, fadminorgid) VALUES (601, 101, 301, 501);\n");
    }

    @Test
    void apiInfosAddTheConfiguredDeploymentsTheServiceLacks() {
        // SUB1 links only API 11 directly, yet both numbers come back in entry seq order, so API
        // 12, named only in the configuration's entries, is added.
        List<Map<String, Object>> infos = helper.getSubApiSettingApiInfos("SUB1");
        assertEquals(List.of("API_PERSON", "API_REL"), infos.stream().map(i -> i.get("number")).collect(Collectors.toList()));
        // the second comes from the deployment's XML description
        assertEquals(List.of(12L, "hrpi", "queryEmpPosOrgRel", SubApiSettingHelper.ISV_KINGDEE),
                List.of(infos.get(1).get("id"), infos.get(1).get("bizapp"), infos.get(1).get("method"), infos.get(1).get("isvid")));
        // Gives the same numbers in the same order as the info list.
        assertEquals(List.of("API_PERSON", "API_REL"), helper.queryApiNumberListByMsgSubNo("SUB1"));
        // The dot becomes an underscore and the trailing _id is dropped, so org.parent_id gives
        // org_parent.
        assertEquals("org_parent", helper.getMapFiledKey("org.parent_id"));
    }

    @Test
    void parseReadsEntitiesAndFieldsAndRejectsMalformedXml() {
        // A minimal description: Id, Number and ApiType at the top level, then one APIEntity whose
        // Entity and whose APIField Key fill the first output param.
        ApiXmlData data = helper.parse("<API><Id>7</Id><Number>N7</Number><ApiType>1</ApiType><APIDataXml><APIEntity>"
                + "<Entity>hrpi_person</Entity><Description>人员</Description><APIFields><APIField><Key>number</Key>"
                + "<Name>编码</Name></APIField></APIFields></APIEntity></APIDataXml></API>");
        // The XML names no ISV, yet the result carries ISV_KINGDEE.
        assertEquals(List.of(7L, "N7", SubApiSettingHelper.ISV_KINGDEE), List.of(data.getId(), data.getNumber(), data.getIsvId()));
        assertEquals(List.of("hrpi_person", "number"),
                List.of(data.getOutputParams().get(0).getEntityNumber(), data.getOutputParams().get(0).getKey()));
        // The unclosed Id makes the XML malformed, and parse throws a KDException instead of
        // returning data.
        assertThrows(KDException.class, () -> helper.parse("<API><Id>7</API>"));
    }

    @Test
    void executeSubApiSetAnswersRawAndConvertedResults() throws Exception {
        // A mutable copy, because later steps overwrite depempId in this same map.
        Map<String, Object> entityData = new HashMap<>(Map.of("personId", 101L, "employeeId", 201L, "comempId", 251L, "depempId", 301L));
        Map<String, Object> result = helper.executeSubApiSet(Map.of("msgSubNo", "SUB1", "entityData", entityData));

        Map<String, Map<String, Object>> data = (Map<String, Map<String, Object>>) result.get("data");
        assertEquals(true, result.get("success"));
        // apiResult is keyed by API number and holds rows as the API returned them, so person
        // 101's number P001 appears under API_PERSON.
        assertEquals("P001", ((List<Map<String, Object>>) data.get("apiResult").get("API_PERSON")).get(0).get("number"));
        // The converted result is keyed by the target object hsas_person. Its mapping renames
        // number to personnumber, while name, which has no map field key, keeps its own key.
        assertEquals(List.of(Map.of("personnumber", "P001", "name", "张三")), data.get("convertedApiResult").get("hsas_person"));
        // The unconverted API stays under its number. adminorg_id becomes adminorg, and id 501 is
        // replaced by that base data's number, ORG01.
        assertEquals(List.of(Map.of("adminorg", "ORG01")), data.get("convertedApiResult").get("API_REL"));

        // Without msgSubNo, the call answers with success false rather than throwing.
        assertEquals(false, helper.executeSubApiSet(Map.of("entityData", entityData)).get("success"));
        // A depempId of 0 also yields success false.
        entityData.put("depempId", 0L);
        assertEquals(false, helper.executeSubApiSet(Map.of("msgSubNo", "SUB1", "entityData", entityData)).get("success"));
        entityData.put("depempId", 301L);
        // An unknown subscription number throws KDBizException instead.
        assertThrows(KDBizException.class, () -> helper.executeSubApiSet(Map.of("msgSubNo", "NONE", "entityData", entityData)));
        // A second configuration S2 with the same enable, status and subscriber values gives SUB1
        // two matches, which throws KDBizException.
        Launcher.sql("INSERT INTO t_hpdi_subapiset (fid, fnumber, fenable, fstatus, fmsgsubscriberid) VALUES (43, 'S2', '1', 'C', 20);\n");
        assertThrows(KDBizException.class, () -> helper.executeSubApiSet(Map.of("msgSubNo", "SUB1", "entityData", entityData)));
    }
}
