/*
 * Builds a complete cost-allocation detail and drives the cost-adjustment dialog on it from start
 * to finish. storeDetail stores every record the detail refers to, and openDialog opens the dialog
 * from a list view. main signs in a user, grants the save, edits, saves and reloads the result.
 * The tests import storeDetail, openDialog and the two ids, so their expected amounts come from
 * the numbers stored here: assumed lines in USD and a USD-to-CNY rate of 7 on the task's
 * exchange-rate date.
 */
package kd.swc.pcs.example;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Plays the host's part: stores a detail, signs a user in, grants the save permission for the
 * detail's org, opens the dialog from a list view, sets the rows' percents to 60 and 40, saves and
 * prints what was stored.
 */
public class CostAdjustmentExample {

    /**
     * Application and permission item that the grants here and in the tests use, and that the
     * dialog's save checks against; kept as given.
     */
    public static final String APP_ID = "1ANC8T4UC434";
    public static final String SAVE_PERM_ITEM = "2C8K67=V=7H6";
    /** Rate of the sample rate table in force on the sample task's exratedate: USD to CNY. */
    private static final BigDecimal RATE = new BigDecimal("7");

    public static void main(String[] args) {
        Long detailId = storeDetail("120.00", "80.00");
        RequestContext.get().setCurrUserId(1L);
        // The detail is loaded only to read its payroll org for the grant.
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(detailId, "pcs_allotdetail");
        // Grants the save item for the detail's org alone; the tests show that a grant listing
        // another org gets the save refused.
        PermissionServiceHelper.grant(1L, APP_ID, "pcs_allotdetail", SAVE_PERM_ITEM,
                List.of(detail.getLong("caltask.payrollgroupv.org.id")));
        FormView dialog = openDialog(detailId);
        // The current row must be set first because an entry field's setValue acts on that row.
        // Each change goes through the dialog's plug-in, which recomputes the row's share: 60% of
        // 200.00 is 120.00 and of 1400.00 is 840.00; 40% gives 80.00 and 560.00.
        for (int row = 0; row < 2; row++) {
            dialog.getModel().setEntryCurrentRowIndex("allotdetailent", row);
            dialog.getModel().setValue("percent", row == 0 ? 60 : 40);
        }
        // On success the dialog's data entity gets the stored id; a refused save leaves it null,
        // as the tests' refusal helper asserts.
        dialog.invokeOperation("donothing_save");
        // Reloaded by that id, so the printout shows what was stored, not the dialog's copy.
        DynamicObject adjustment = BusinessDataServiceHelper.loadSingle(
                dialog.getModel().getDataEntity().getLong("id"), "pcs_costadjustment");
        for (DynamicObject row : adjustment.getDynamicObjectCollection("allotdetailent")) {
            System.out.printf("adjustment row: costitem %s, percent %s, realassamount %s, realcalamount %s, %s%n",
                    row.getString("costitem.id"), row.get("percent"), row.get("realassamount"),
                    row.get("realcalamount"), row.get("setupconstval"));
        }
        // Expected true, because a successful save marks the detail adjusted, as the tests check.
        System.out.println("detail isadjustment: " + detail.getBoolean("isadjustment"));
    }

    /** Opens the cost-adjustment dialog for the detail from a list view. */
    public static FormView openDialog(Long detailId) {
        // An empty list view acts as the parent, so the dialog has a view to refresh after its
        // save; getShownView returns the form that showForm opened.
        FormView listView = new FormView(null, new FormShowParameter());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costadjustment");
        // The detail id is the only input the dialog is given.
        parameter.setCustomParam("allotDetailId", detailId);
        listView.showForm(parameter);
        return listView.getShownView();
    }

    /**
     * Stores a detail with one line per assumed amount (USD, converted to CNY at 7), status B, a
     * cost structure of two dimensions and a setup constant holding their segment values.
     */
    public static Long storeDetail(String... assumedAmounts) {
        // Both currencies round to two decimals; usd becomes the adapter's assumed currency and
        // cny the calculation currency.
        DynamicObject usd = save("bd_currency", "amtprecision", 2);
        DynamicObject cny = save("bd_currency", "amtprecision", 2);
        DynamicObject rateTable = new DynamicObject("bd_exratetable");
        // Three rates for the same pair, each in force from 1 January. The task's exchange-rate
        // date of 2026-06-30 selects 7, the latest effectdate not after it; 6.5 is older and 8 is
        // later.
        for (String[] rate : new String[][]{{"2025", "6.5"}, {"2026", RATE.toString()}, {"2027", "8"}}) {
            rateTable.getDynamicObjectCollection("entryentity").add(object("entryentity", "fromcurrency", usd,
                    "tocurrency", cny, "effectdate", date(rate[0] + "-01-01"), "rate", new BigDecimal(rate[1])));
        }
        SaveServiceHelper.save(new DynamicObject[]{rateTable});
        // The payroll group version supplies the org used for permission, the CNY currency and the
        // rate table the conversions read.
        DynamicObject payrollGroupV = save("hsas_payrollgroupv", "org", save("bos_org", "name", "Payroll org"),
                "currency", cny, "exratetable", rateTable);
        DynamicObject calTask = save("hsas_calpayrolltask", "payrollgroupv", payrollGroupV,
                "exratedate", date("2026-06-30"));
        // Storage numbers 1 and 2 point at setup-constant fields segment1 and segment2, so the
        // dialog maps the first dimension to D01 and the second to P02.
        DynamicObject costStruct = new DynamicObject("pcs_coststru");
        for (String storageNumber : new String[]{"1", "2"}) {
            costStruct.getDynamicObjectCollection("entryentity").add(object("entryentity",
                    "costdimension", save("pcs_costdimension", "name", "Dimension " + storageNumber),
                    "storagenumber", storageNumber));
        }
        SaveServiceHelper.save(new DynamicObject[]{costStruct});
        // Status B keeps the createallotbilll control visible in the dialog; the detail starts out
        // not adjusted.
        DynamicObject detail = object("pcs_allotdetail", "salaryfile", save("hsas_salaryfile", "name", "Salary file"),
                "costadapter", save("pcs_costadapter", "currency", usd, "coststru", costStruct),
                "caltask", calTask, "costsetupconst", object("pcs_costsetupconst", "segment1", "D01", "segment2", "P02"),
                "costsetupconstval", "Dept 01 / Project 02", "allotbillstatus", "B", "calcur", cny,
                "isadjustment", Boolean.FALSE);
        // Each line's calamount is its assumed amount times 7, and the header holds the sums. For
        // 120.00 and 80.00 this gives assuamount 200.00 and calamount 1400.00.
        BigDecimal assuAmount = BigDecimal.ZERO;
        for (String assumedAmount : assumedAmounts) {
            BigDecimal amount = new BigDecimal(assumedAmount);
            assuAmount = assuAmount.add(amount);
            detail.getDynamicObjectCollection("pcs_allotdetailentry").add(object("pcs_allotdetailentry",
                    "costitem", save("pcs_costitem", "name", "Cost item"), "assuamount", amount,
                    "calamount", amount.multiply(RATE)));
        }
        detail.set("assuamount", assuAmount);
        detail.set("calamount", assuAmount.multiply(RATE));
        SaveServiceHelper.save(new DynamicObject[]{detail});
        // Read back after the save, which is what gives the detail its id.
        return detail.getLong("id");
    }

    /**
     * Takes names and values in turns. An odd count throws ArrayIndexOutOfBoundsException at the
     * last name, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject object(String entityName, Object... namesAndValues) {
        DynamicObject object = new DynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Stores the object at once, for records that are needed only as references.
     */
    private static DynamicObject save(String entityName, Object... namesAndValues) {
        DynamicObject object = object(entityName, namesAndValues);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Midnight in the JVM's default zone, so every date here compares on the same clock as
     * exratedate.
     */
    private static Date date(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
