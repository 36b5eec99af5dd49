package kd.swc.pcs.business.costallot.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CostAllotHelper {

    /**
     * The calculation task, with its payroll group version's rate table and currency and its exratedate.
     */
    public static DynamicObject queryCalPalRollTaskObj(Long calTaskId) {
        return BusinessDataServiceHelper.loadSingle(calTaskId, "hsas_calpayrolltask",
                "payrollgroupv.exratetable,payrollgroupv.currency,exratedate");
    }
}
