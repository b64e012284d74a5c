package kd.swc.hpdi.business.helper;

import java.util.List;
import java.util.Map;

/**
 * 薪酬福利数据更新业务处理类
 */
public class BizDataUpdateHelper {

    /**
     * 更新薪酬福利数据的使用次数和予以排除次数
     *
     * @param saveData 业务数据识别号、模型类型、使用次数、予以排除次数、业务项目ID
     * @return 处理结果，success 及失败时的 message
     */
    public Map<String, Object> updateBizDataCount(List<Map<String, Object>> saveData) {
        throw new UnsupportedOperationException("issue 3: Bill and business data flows");
    }
}
