/*
 * Rebuilds the relation records between the business data bill entries imported in this batch and
 * business data already submitted for cycle business items. The item group and its object rule
 * come from queryMap. The rule's matchrule decides the match: "2" matches on person + payroll
 * group + item, and any other value matches on employee position + item. Every imported
 * bizdatacode is queued for deletion. A new relation is queued only where a cycle item finds a
 * submitted match. After that, the old relations are deleted before the new ones are saved. The
 * next filter in the chain always runs, and this filter never writes to responses.
 */
package kd.swc.hpdi.business.bizdata.filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataRelationHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪资核算周期集合重复的人员工作+业务项目
 */
public class BizItemConflictFilter implements IBizDataFilter {

    private static Log logger = LogFactory.getLog(BizItemConflictFilter.class);

    /**
     * 过滤规则抽象方法
     *
     * @param bizDataBillEntries 本次导入的业务数据分单表数据
     */
    @Override
    public void doFilter(Map<String, Object> queryMap, List<DynamicObject> bizDataBillEntries, IBizDataFilter filter, Map<String, Map<String, Object>> responses) {
        // The relation work finishes, including its delete and save, before the next filter is
        // called.
        doFilterCore(queryMap, bizDataBillEntries);
        filter.doFilter(queryMap, bizDataBillEntries, filter, responses);
    }

    /**
     * Returns without deleting or saving anything if the item group holds no items or has no
     * object rule. In that case existing relations for this batch stay as they are.
     */
    private void doFilterCore(Map<String, Object> queryMap, List<DynamicObject> bizDataBillEntries) {
        logger.info("repeatFilte_step_1");
        //获取业务项目组中的业务项目
        Map<Long, DynamicObject> bizItemObjFromItemGroupMap = BizDataHelper.getBizItemFormBizItemGroup(queryMap, bizDataBillEntries);
        if (bizItemObjFromItemGroupMap.isEmpty()) {
            return;
        }
        //根据业务项目组获取业务数据对象规则
        DynamicObject bizDataObjRule = BizDataBillEntryHelper.getBizDataObjRuleByItemGroup((DynamicObject) queryMap.get("bizitemgroup"));
        if (SWCObjectUtils.isEmpty(bizDataObjRule)) {
            return;
        }
        //匹配规则：2 按维度判断，其他按员工判断
        String matchRule = bizDataObjRule.getString("matchrule");
        //需要删除的数据集合
        List<String> waitDelRelCodes = new ArrayList<>(10);
        //需要插入的数据集合
        List<DynamicObject> waitSaveRels = new ArrayList<>(10);
        if ("2".equals(matchRule)) {
            dealRelationDataByDim(waitDelRelCodes, waitSaveRels, queryMap, bizDataBillEntries, bizItemObjFromItemGroupMap);
        } else {
            dealRelationDataByEmp(waitDelRelCodes, waitSaveRels, queryMap, bizDataBillEntries, bizItemObjFromItemGroupMap);
        }
        // Deleting first means that, for each imported code, only the relations queued in this run
        // remain afterwards. If nothing was queued for a code, its old relations are simply
        // removed.
        HPDIDataServiceHelper.HPDI_BIZDATARELATION_HELPER.deleteByFilter(new QFilter[]{new QFilter("bizdatacode", "in", waitDelRelCodes)});
        HPDIDataServiceHelper.HPDI_BIZDATARELATION_HELPER.save(waitSaveRels.toArray(new DynamicObject[0]));
    }

    /**
     * 根据员工ID+业务项目ID判断
     */
    private void dealRelationDataByEmp(List<String> waitDelRelCodes, List<DynamicObject> waitSaveRels, Map<String, Object> queryMap, List<DynamicObject> updateData, Map<Long, DynamicObject> bizItemObjFromItemGroupMap) {
        Set<Long> empRelIds = new HashSet<>(16);
        Set<Long> itemIds = new HashSet<>(16);
        BizDataRelationHelper.getEmpRelsAndItems(updateData, empRelIds, itemIds);
        Set<String> bizDataCodes = updateData.stream().map(dy -> dy.getString("bizdatacode")).collect(Collectors.toSet());
        // The set of this batch's codes is passed to the lookup together with the position and
        // item ids.
        Map<String, List<DynamicObject>> submitBizDataMap = BizDataRelationHelper.getSubmitBizData(empRelIds, itemIds, null, bizDataCodes,true);
        for (int i = 0; i < updateData.size(); i++) {
            DynamicObject bizDataBillEntry = updateData.get(i);
            String bizDataCode = bizDataBillEntry.getString("bizdatacode");
            //只要是本次导入的数据就需要重新计算其关联关系
            waitDelRelCodes.add(bizDataCode);
            String empPosId = bizDataBillEntry.getString("empposorgrel.id");
            DynamicObjectCollection details = bizDataBillEntry.getDynamicObjectCollection("entryentity");
            for (DynamicObject bizItem : details) {
                String bizitemId = bizItem.getString("bizitem.id");
                DynamicObject bizItemObjFromItemGroup = bizItemObjFromItemGroupMap.get(bizItem.getLong("bizitem.id"));
                if (bizItemObjFromItemGroup == null){
                    logger.info("BizDataHelper-getBizItemFormBizItemGroup bizItemObjFromItemGroup is null bizitemId: {},bizDataCode {}",
                            bizitemId,bizDataCode);
                    continue;
                }
                boolean isCycle = bizItemObjFromItemGroup.getBoolean("bizitem.cycle");
                // Only cycle items are linked here. Non-cycle items are skipped.
                if ( !isCycle) {
                    continue;
                }
                // The two ids are concatenated with no separator, so a lookup succeeds only if
                // submitBizDataMap's keys are built the same way.
                String key = empPosId + bizitemId;
                List<DynamicObject> submitItems = submitBizDataMap.get(key);
                if (submitItems == null || submitItems.size() == 0) {
                    continue;
                }
                //重复则只判断第一条
                DynamicObject transformSalaryData = submitItems.get(0);
                if (SWCObjectUtils.isEmpty(transformSalaryData)) {
                    continue;
                }
                DynamicObject relationDy = BizDataRelationHelper.setRelationShip(queryMap, transformSalaryData, bizDataBillEntry);
                // setRelationShip may return null, and in that case nothing is saved for this
                // item.
                if (relationDy != null) {
                    waitSaveRels.add(relationDy);
                }
            }
        }
    }

    /**
     * 根据维度判断
     * 判重条件：根据"人员ID+薪资核算组ID+业务项目ID"判重，维度为空时跳过
     *
     * @param updateData                 本次导入的数据
     */
    private void dealRelationDataByDim(List<String> waitDelRelCodes, List<DynamicObject> waitSaveRels, Map<String, Object> queryMap, List<DynamicObject> updateData, Map<Long, DynamicObject> bizItemObjFromItemGroupMap) {
        Set<Long> personIds = new HashSet<>(16);
        Set<Long> payrollGrpIds = new HashSet<>(16);
        Set<Long> bizItemIds = new HashSet<>(16);
        Set<String> bizDataCodes = new HashSet<>(updateData.size());
        getEntryInfo(updateData, personIds, payrollGrpIds, bizItemIds,bizDataCodes);
        // If no entry in the batch has a dimension, every code is queued for deletion and nothing
        // is saved. This removes the batch's old relations.
        if(CollectionUtils.isEmpty(payrollGrpIds)){
            waitDelRelCodes.addAll(bizDataCodes);
            return ;
        }
        //查询已提交的业务数据
        Map<String, List<DynamicObject>> submitBizDataMap = BizDataRelationHelper.getSubmitBizDataByDim(personIds, payrollGrpIds, bizItemIds,bizDataCodes);
        for (DynamicObject bizDataBillEnt : updateData) {
            String bizDataCode = bizDataBillEnt.getString("bizdatacode");
            //只要是本次导入的数据就需要重新计算其关联关系
            waitDelRelCodes.add(bizDataCode);
            DynamicObject bizDataDim = bizDataBillEnt.getDynamicObject("bizdatadim");
            // An entry without a dimension is already queued for deletion above, so its relations
            // are removed and none are rebuilt.
            if (SWCObjectUtils.isEmpty(bizDataDim)) {
                continue;
            }
            String payrollGrpId = bizDataDim.getString("payrollgroup.id");
            String personId = bizDataBillEnt.getString("empposorgrel.person.id");
            DynamicObjectCollection details = bizDataBillEnt.getDynamicObjectCollection("entryentity");
            for (DynamicObject bizItem : details) {
                String bizitemId = bizItem.getString("bizitem.id");
                DynamicObject bizItemObjFromItemGroup = bizItemObjFromItemGroupMap.get(bizItem.getLong("bizitem.id"));
                if (bizItemObjFromItemGroup == null) {
                    continue;
                }
                boolean isCycle = bizItemObjFromItemGroup.getBoolean("bizitem.cycle");
                if (!isCycle) {
                    continue;
                }
                // This is the same separator-free concatenation as in the employee match, here of
                // person, payroll group and item, in that order.
                String key = personId +payrollGrpId + bizitemId;
                List<DynamicObject> submitItems = submitBizDataMap.get(key);
                if (submitItems == null || submitItems.size() == 0) {
                    continue;
                }
                //重复则只判断第一条
                DynamicObject transformSalaryData = submitItems.get(0);
                if (SWCObjectUtils.isEmpty(transformSalaryData)) {
                    continue;
                }
                DynamicObject relationDy = BizDataRelationHelper.setRelationShip(queryMap, transformSalaryData, bizDataBillEnt);
                if (relationDy != null) {
                    waitSaveRels.add(relationDy);
                }
            }
        }
    }

    /**
     * Fills the four output sets in one pass over updateData. A payroll group is added only for
     * entries that have a dimension, while person ids, codes and detail-row item ids are added for
     * every entry.
     */
    private void getEntryInfo(List<DynamicObject> updateData, Set<Long> personIds, Set<Long> payrollGrpIds, Set<Long> bizItemIds,Set<String> bizDataCodes) {
        for (DynamicObject entryEntity : updateData) {
            personIds.add(entryEntity.getLong("empposorgrel.person.id"));
            bizDataCodes.add(entryEntity.getString("bizdatacode"));
            DynamicObject bizDataDim = entryEntity.getDynamicObject("bizdatadim");
            if (!SWCObjectUtils.isEmpty(bizDataDim)) {
                payrollGrpIds.add(bizDataDim.getLong("payrollgroup.id"));
            }
            DynamicObjectCollection bizDataDetails =  entryEntity.getDynamicObjectCollection("entryentity");
            for(DynamicObject bizDataDetail: bizDataDetails){
                bizItemIds.add(bizDataDetail.getLong("bizitem.id"));
            }
        }
    }
}
