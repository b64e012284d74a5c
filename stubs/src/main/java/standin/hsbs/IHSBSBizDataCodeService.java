// Stand-in for the payroll basics app's business data code service: new codes from the store's id sequence.
package standin.hsbs;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

public class IHSBSBizDataCodeService {
    /** rowNum new codes, each the business type followed by a fresh store id, so never repeated */
    public List<String> getBizDataCodes(String businessType, int rowNum) {
        List<String> codes = new ArrayList<>(rowNum);
        for (int i = 0; i < rowNum; i++) {
            codes.add(businessType + Store.newId());
        }
        return codes;
    }
}
