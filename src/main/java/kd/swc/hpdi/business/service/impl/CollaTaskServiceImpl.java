/*
 * Builds unsaved collaboration task objects from a task arrangement, one per application.
 * Arrangement rows are grouped by application ID in first-seen order, skipping applications whose
 * number is in the blacklist. Each group becomes one task header, filled from fieldDataMap, plus
 * one entry row per arrangement row. Nothing is saved here.
 */
package kd.swc.hpdi.business.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hpdi.business.service.ICollaTaskService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 协作任务生成服务：按任务编排的应用生成协作任务
 */
@SuppressWarnings("unchecked")
public class CollaTaskServiceImpl implements ICollaTaskService {

    /**
     * 协作任务实体编码
     */
    private final String collaTaskEntityCode;

    public CollaTaskServiceImpl(String collaTaskEntityCode) {
        this.collaTaskEntityCode = collaTaskEntityCode;
    }

    @Override
    public List<DynamicObject> createCollaTaskEachAppFromMap(Map<String, Object> fieldDataMap) {
        DynamicObject taskArrange = (DynamicObject) fieldDataMap.get("taskArrange");
        // An absent blacklist defaults to an empty set, so every application is kept.
        Set<String> blackAppNumberSet = (Set<String>) MapUtils.getObject(fieldDataMap, "blackAppNumberSet", Collections.emptySet());
        // 按应用分组任务编排行，保持编排中的顺序；黑名单中的应用不生成任务
        Map<Long, List<DynamicObject>> arrangeRowsByApp = new LinkedHashMap<>(16);
        for (DynamicObject arrangeRow : taskArrange.getDynamicObjectCollection("entryentity")) {
            if (blackAppNumberSet.contains(arrangeRow.getString("app.number"))) {
                continue;
            }
            // For example, rows for apps 1, 2, 1 give two tasks: app 1 with two entries, then app
            // 2 with one.
            arrangeRowsByApp.computeIfAbsent(arrangeRow.getLong("app.id"), key -> new ArrayList<>(10)).add(arrangeRow);
        }

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(collaTaskEntityCode);
        // One timestamp is shared by every task created in this call.
        Date now = new Date();
        List<DynamicObject> tasks = new ArrayList<>(arrangeRowsByApp.size());
        // Apart from app and the entries, all header fields come from the same map, so tasks in
        // one call differ only in those.
        arrangeRowsByApp.forEach((appId, arrangeRows) -> {
            DynamicObject task = serviceHelper.generateEmptyDynamicObject();
            task.set("app", appId);
            task.set("taskrule", taskArrange);
            task.set("taskrulev", fieldDataMap.get("taskArrangeV"));
            task.set("org", fieldDataMap.get("bu"));
            task.set("orgmsgrecvcenter", fieldDataMap.get("msgReceiveLog"));
            task.set("person", fieldDataMap.get("personId"));
            task.set("employee", fieldDataMap.get("employeeId"));
            task.set("depemp", fieldDataMap.get("depempId"));
            task.set("cmpemp", fieldDataMap.get("cmpempId"));
            task.set("orgteam", fieldDataMap.get("orgTeam"));
            task.set("dutyworkrole", fieldDataMap.get("dutyWorkRole"));
            task.set("executetype", fieldDataMap.get("executeType"));
            task.set("executeseq", fieldDataMap.get("executeSeq"));
            task.set("flowtype", fieldDataMap.get("flowType"));
            task.set("changetime", fieldDataMap.get("changeTime"));
            // 待执行、可用
            task.set("taskexecutestatus", "B");
            task.set("enable", "1");
            task.set("createtime", now);
            // 一行任务编排一行任务分录
            DynamicObjectCollection taskEntry = task.getDynamicObjectCollection("entryentity");
            for (DynamicObject arrangeRow : arrangeRows) {
                DynamicObject entry = taskEntry.addNew();
                // Each entry copies the rule ID, the rule type and the two flags from its
                // arrangement row.
                entry.set("collarule", arrangeRow.getLong("collarule.id"));
                entry.set("collaruleclass", arrangeRow.getString("collaruletype"));
                entry.set("ismanualverify", arrangeRow.getBoolean("ismanualverify"));
                entry.set("stopexecafterfail", arrangeRow.getBoolean("stopexecafterfail"));
                // Entries start in the same status code "B" as the header.
                entry.set("taskexecutestatusent", "B");
            }
            tasks.add(task);
        });
        return tasks;
    }
}
