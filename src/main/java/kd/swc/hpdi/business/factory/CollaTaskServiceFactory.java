package kd.swc.hpdi.business.factory;

import kd.swc.hpdi.business.service.ICollaTaskService;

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
        throw new UnsupportedOperationException("issue 7: Collaboration tasks");
    }
}
