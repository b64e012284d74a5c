/*
 * Picks the collaboration-task generation service for an entity code. Only the current
 * collaboration-task code reported by HPDICloudCollaHelper yields a CollaTaskServiceImpl; any
 * other code, null included, raises a localized KDBizException that names the code.
 */
package kd.swc.hpdi.business.factory;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hpdi.business.service.ICollaTaskService;
import kd.swc.hpdi.business.service.impl.CollaTaskServiceImpl;

/**
 * 协作任务生成服务工厂
 */
public class CollaTaskServiceFactory {

    private CollaTaskServiceFactory() {
    }

    /**
     * 按协作任务实体获取生成服务
     *
     * @param collaTaskEntityCode 协作任务实体编码
     * @return 生成服务
     */
    public static ICollaTaskService getService(String collaTaskEntityCode) {
        // 目前只有一种协作任务实体
        if (HPDICloudCollaHelper.getInstance().getCurrentCollaTaskNumber().equals(collaTaskEntityCode)) {
            // Each call builds a new instance bound to the given entity code.
            return new CollaTaskServiceImpl(collaTaskEntityCode);
        }
        throw new KDBizException(ResManager.loadKDString("协作任务“{0}”没有对应的生成服务。",
                "CollaTaskServiceFactory_0", "swc-hpdi-business", collaTaskEntityCode));
    }
}
