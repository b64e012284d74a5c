package kd.swc.hpdi.business.service;

import java.util.Map;
import java.util.Optional;

import kd.bos.form.FormShowParameter;

/**
 * 查看修订信息服务
 */
public interface IShowReviseDetailService {

    /**
     * 单条修订详情
     *
     * @param reviseMap 修订参数
     * @return 页面参数
     */
    Optional<FormShowParameter> showSingle(Map<String, Object> reviseMap);

    /**
     * 一次修订的全部修订详情
     *
     * @param reviseParam 修订参数
     * @return 页面参数
     */
    Optional<FormShowParameter> showMulti(Map<String, Object> reviseParam);
}
