package kd.swc.hsbp.business.cost;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CostHelper {

    /**
     * The org of a payroll group version.
     */
    public static Long getOrgIdByPayrollGroupVId(long payrollGroupVId) {
        return BusinessDataServiceHelper.loadSingle(payrollGroupVId, "hsas_payrollgroupv", "org").getLong("org.id");
    }
}
