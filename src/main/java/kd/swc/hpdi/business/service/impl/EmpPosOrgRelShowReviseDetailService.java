/*
 * Supplies the values the revision-detail base class asks for when showing employment records: the
 * entity hrpi_empposorgrel, its localized display name, and the three fields to show (person,
 * adminorg and startdate).
 */
package kd.swc.hpdi.business.service.impl;

import com.google.common.collect.ImmutableList;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 查看任职经历修订信息
 */
public class EmpPosOrgRelShowReviseDetailService extends BaseShowReviseDetailService {

    @Override
    String entityNumber() {
        return "hrpi_empposorgrel";
    }

    @Override
    String entityName() {
        return ResManager.loadKDString("任职经历", "EmpPosOrgRelShowReviseDetailService_0", SWC_HPDI_BUSINESS);
    }

    @Override
    List<String> entityShowField() {
        return ImmutableList.of("person", "adminorg", "startdate");
    }
}
