/*
 * Checks the cost-adjustment dialog by working its model, page cache, operations and confirm
 * answers, much as a user would. The records come from CostAdjustmentExample.storeDetail, so each
 * expected amount traces back to lines of 120.00 and 80.00 (total 200.00) converted at 7 (total
 * 1400.00). The edit helper moves the entry's current row before setting a value, because setValue
 * acts on that row. refusal runs the save and asserts that the dialog stayed open and stored
 * nothing, then returns the notification it showed. RequestContext is shared, so each test signs
 * in its own user before granting.
 */
package kd.swc.pcs.formplugin.web.costallot;

import static kd.swc.pcs.example.CostAdjustmentExample.APP_ID;
import static kd.swc.pcs.example.CostAdjustmentExample.SAVE_PERM_ITEM;
import static kd.swc.pcs.example.CostAdjustmentExample.openDialog;
import static kd.swc.pcs.example.CostAdjustmentExample.storeDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.DecimalEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.pcs.business.costallot.service.PCSAllotExrateService;

public class CostAdjustmentEditTest {

    private static final String ENTRY = "allotdetailent";
    /**
     * Expected notification texts, compared exactly as shown.
     */
    private static final String NO_PERMISSION = "\u6ca1\u6709\u64cd\u4f5c\u6743\u9650\u3002";
    private static final String SUM_MISMATCH = "\u8c03\u6574\u540e\u7684\u767e\u5206\u6bd4\u603b\u548c\u4e0d\u4e3a100%\uff0c\u6216\u91d1\u989d\u603b\u989d\u4e0d\u7b49\u4e8e\u539f\u59cb\u627f\u62c5\u91d1\u989d\u3002";

    @Test
    public void openFillsHeaderRowsCacheAndColumns() throws Exception {
        Long detailId = storeDetail("120.00", "80.00");
        DynamicObject detail = detail(detailId);
        FormView dialog = openDialog(detailId);
        DynamicObject header = dialog.getModel().getDataEntity();
        assertSame(detail.get("salaryfile"), header.get("salaryfile"));
        assertSame(detail.get("costadapter"), header.get("costadapter"));
        assertSame(detail.get("costadapter.currency"), header.get("assucurrency"));
        assertSame(detail.get("caltask.payrollgroupv.org"), header.get("org"));
        // 200.00 is 120.00 + 80.00, and 1400.00 is that total at 7.
        assertAmount("200.00", header, "assuamount");
        assertAmount("1400.00", header, "calamount");
        DynamicObject row = row(dialog, 1);
        assertSame(detail.getDynamicObjectCollection("pcs_allotdetailentry").get(1).get("costitem"), row.get("costitem"));
        // Each row starts from its own line: 80.00 assumed, and 80.00 × 7 = 560 converted.
        assertAmount("80.00", row, "amount");
        assertAmount("80.00", row, "realassamount");
        assertAmount("560", row, "realcalamount");
        assertEquals("Dept 01 / Project 02", row.get("costsetupconstval"));
        // setupconstval is JSON from dimension id to segment value, taken in storage-number order:
        // the first dimension gets segment1 (D01) and the second gets segment2 (P02).
        List<DynamicObject> dimensions = detail.getDynamicObject("costadapter.coststru").getDynamicObjectCollection("entryentity");
        assertEquals(new JSONObject(Map.of(dimensions.get(0).getString("costdimension.id"), "D01",
                dimensions.get(1).getString("costdimension.id"), "P02")), JSON.parseObject(row.getString("setupconstval")));
        // Page cache keys the dialog fills when it opens, each holding as text the detail's value
        // at the given path.
        String[][] cached = {{"costStructId", "costadapter.coststru.id"}, {"costAdapterId", "costadapter.id"},
            {"org", "caltask.payrollgroupv.org.id"}, {"calcurrency", "calcur.id"}, {"assucurrency", "costadapter.currency.id"}};
        for (String[] keyAndPath : cached) {
            assertEquals(detail.getString(keyAndPath[1]), dialog.getPageCache().get(keyAndPath[0]));
        }
        // Parsed in SWCDateTimeUtils' pattern, so the open time must be stored in that format and
        // fall within five seconds of now.
        Date opened = SWCDateTimeUtils.parseDate(dialog.getPageCache().get("preAdjustmentTime"));
        assertTrue(System.currentTimeMillis() - opened.getTime() < 5000);
        // The default way requires percent and hides amount.
        assertTrue(dialog.isVisible("percent") && ((DecimalEdit) dialog.getControl("percent")).isMustInput());
        assertFalse(dialog.isVisible("amount") || ((DecimalEdit) dialog.getControl("amount")).isMustInput());
        assertTrue(dialog.isVisible("createallotbilll"));
        // Changing the loaded detail to status C is seen by the next open, which hides
        // createallotbilll.
        detail.set("allotbillstatus", "C");
        assertFalse(openDialog(detailId).isVisible("createallotbilll"));
    }

    @Test
    public void percentEditSetsTheRowsShareOfTheTotals() {
        FormView dialog = openDialog(storeDetail("120.00", "80.00"));
        // 25% of the totals: 200.00 × 0.25 = 50.00 and 1400.00 × 0.25 = 350.00; row 0 keeps its
        // 120.00.
        edit(dialog, 1, "percent", "25");
        assertAmount("50.00", row(dialog, 1), "realassamount");
        assertAmount("350.00", row(dialog, 1), "realcalamount");
        assertAmount("120.00", row(dialog, 0), "realassamount");
    }

    @Test
    public void amountEditScalesOrConvertsAtTheRateInForce() {
        FormView dialog = openDialog(storeDetail("120.00", "80.00"));
        // An entered amount becomes realassamount, and the converted amount takes the same share
        // of the total: 50.00 / 200.00 × 1400.00 = 350.
        edit(dialog, 0, "amount", "50.00");
        assertAmount("50.00", row(dialog, 0), "realassamount");
        assertAmount("350", row(dialog, 0), "realcalamount");
        // assumed total zero: USD to CNY at 7, in force on 2026-06-30 (not 6.5 of 2025 nor 8 of 2027)
        FormView zeroDialog = openDialog(storeDetail("0", "0"));
        edit(zeroDialog, 1, "amount", "50.00");
        assertAmount("350", row(zeroDialog, 1), "realcalamount");
        BigDecimal amount = new BigDecimal("50.00");
        // Equal currencies return the same amount object, before the null rate table would be
        // loaded.
        assertSame(amount, new PCSAllotExrateService().getExratedAmount(3L, 3L, new Date(), null, amount));
    }

    @Test
    public void switchingTheWayRebuildsOnYesAndRestoresOnNo() {
        FormView dialog = openDialog(storeDetail("120.00", "80.00"));
        edit(dialog, 0, "percent", 25);
        // Moving to way 2 asks first. Yes rebuilds the rows from the detail, so the 25% edit is
        // dropped, row 0 is back at 120.00 with percent 0, and amount becomes the required column.
        dialog.getModel().setValue("adjustmentway", "2");
        dialog.answerConfirm(MessageBoxResult.Yes);
        assertAmount("120.00", row(dialog, 0), "realassamount");
        assertEquals(0, row(dialog, 0).get("percent"));
        assertTrue(dialog.isVisible("amount") && ((DecimalEdit) dialog.getControl("amount")).isMustInput());
        assertFalse(dialog.isVisible("percent") || ((DecimalEdit) dialog.getControl("percent")).isMustInput());
        dialog.getModel().setValue("adjustmentway", "1");
        // No puts the way back to 2 in the model.
        dialog.answerConfirm(MessageBoxResult.No);
        assertEquals("2", dialog.getModel().getValue("adjustmentway"));
        // a change raised by the restore would have cached "1" as the old way
        assertEquals("2", dialog.getPageCache().get("adjustmentway"));
        // a detail without a cost setup constant opens with no rows and still asks on a switch
        Long noSetUpConstId = storeDetail("120.00");
        detail(noSetUpConstId).set("costsetupconst", null);
        dialog = openDialog(noSetUpConstId);
        dialog.getModel().setValue("adjustmentway", "2");
        dialog.answerConfirm(MessageBoxResult.Yes);
        assertTrue(dialog.isVisible("amount"));
    }

    @Test
    public void dimensionPickerResultComesBackIntoTheFocusedRow() {
        FormView dialog = openDialog(storeDetail("120.00", "80.00"));
        JSONObject segments = JSON.parseObject(row(dialog, 1).getString("setupconstval"));
        // The picker opens for the current row. It receives that row's segments as returnData and
        // the cached cost structure id as a Long.
        dialog.getModel().setEntryCurrentRowIndex(ENTRY, 1);
        dialog.invokeOperation("donothing_costedit");
        FormView picker = dialog.getShownView();
        assertEquals(segments, picker.getFormShowParameter().getCustomParam("returnData"));
        assertEquals(Long.valueOf(dialog.getPageCache().get("costStructId")),
                picker.getFormShowParameter().getCustomParam("costStruId"));
        // Appending 9 to each segment (D01 becomes D019) makes the returned values differ from the
        // ones sent.
        segments.replaceAll((dimension, value) -> value + "9");
        // The row's display text is taken from this cache key when data comes back, so it is set
        // before returning.
        dialog.getPageCache().put("dimensionNameValCache", "Dept 019 / Project 029");
        // Only the focused row 1 takes the return; row 0 keeps its text.
        picker.returnDataToParent(new HashMap<>(segments));
        picker.close();
        assertEquals("Dept 019 / Project 029", row(dialog, 1).get("costsetupconstval"));
        assertEquals(segments, JSON.parseObject(row(dialog, 1).getString("setupconstval")));
        assertEquals("Dept 01 / Project 02", row(dialog, 0).get("costsetupconstval"));
        // Reopening sends the updated segments, and closing without returning data leaves the row
        // as it was.
        dialog.invokeOperation("donothing_costedit");
        assertEquals(segments, dialog.getShownView().getFormShowParameter().getCustomParam("returnData"));
        dialog.getShownView().close();
        assertEquals("Dept 019 / Project 029", row(dialog, 1).get("costsetupconstval"));
    }

    @Test
    public void saveStoresTheAdjustmentRefreshesTheParentAndCloses() {
        Long detailId = storeDetail("120.00", "80.00");
        RequestContext.get().setCurrUserId(11L);
        // A grant with no org list still lets the save go through.
        PermissionServiceHelper.grant(11L, APP_ID, "pcs_allotdetail", SAVE_PERM_ITEM, null);
        FormView dialog = openDialog(detailId);
        // Opened and edited before the first dialog saves, it is refused afterwards with the text
        // checked at the end.
        FormView openedBeforeTheSave = openDialog(detailId);
        for (FormView view : new FormView[]{dialog, openedBeforeTheSave}) {
            edit(view, 0, "percent", 60);
            edit(view, 1, "percent", 40);
        }
        dialog.invokeOperation("donothing_save");
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(dialog.getModel().getDataEntity().get("id"),
                "pcs_costadjustment");
        assertEquals(detailId, (Long) stored.getLong("allotdetail.id"));
        // Row 1's 40% of 200.00 is stored as 80.00.
        assertEquals(new BigDecimal("80.00"), stored.getDynamicObjectCollection(ENTRY).get(1).get("realassamount"));
        assertTrue(detail(detailId).getBoolean("isadjustment"));
        // A successful save refreshes the parent list view and closes the dialog.
        assertEquals("refresh", dialog.getParentView().getLastOperation());
        assertTrue(dialog.isClosed());
        assertEquals("\u5f53\u524d\u5206\u644a\u660e\u7ec6\u5df2\u88ab\u8c03\u6574\uff0c\u8bf7\u5173\u95ed\u8c03\u6574\u5f39\u7a97\u540e\u91cd\u8bd5\u3002",
                refusal(openedBeforeTheSave));
    }

    @Test
    public void saveRefusesWithoutPermissionOrWithWrongRows() {
        Long detailId = storeDetail("120.00", "80.00");
        long orgId = detail(detailId).getLong("caltask.payrollgroupv.org.id");
        RequestContext.get().setCurrUserId(21L);
        // User 21 has no grant at all.
        assertEquals(NO_PERMISSION, refusal(openDialog(detailId)));
        RequestContext.get().setCurrUserId(22L);
        // A grant that lists only a different org is refused in the same way.
        PermissionServiceHelper.grant(22L, APP_ID, "pcs_allotdetail", SAVE_PERM_ITEM, List.of(orgId + 1));
        assertEquals(NO_PERMISSION, refusal(openDialog(detailId)));
        // a grant listing the org passes on to the entry checks
        PermissionServiceHelper.grant(22L, APP_ID, "pcs_allotdetail", SAVE_PERM_ITEM, List.of(orgId));
        FormView dialog = openDialog(detailId);
        // With every row deleted, the row checks are reached with nothing to check.
        dialog.getModel().deleteEntryData(ENTRY);
        assertEquals("\u8bf7\u8f93\u5165\u201c\u6210\u672c\u8c03\u6574\u201d\u3002", refusal(dialog));
        dialog = openDialog(detailId);
        // Clears row 0's dimension text.
        edit(dialog, 0, "costsetupconstval", null);
        assertEquals("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u4eba\u529b\u6210\u672c\u7ef4\u5ea6\u7ec4\u5408\u503c\u201d\u3002",
                refusal(dialog));
        // Saved untouched, with both percents still at their default of 0.
        assertEquals("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u767e\u5206\u6bd4\u201d\u3002", refusal(openDialog(detailId)));
        dialog = openDialog(detailId);
        edit(dialog, 0, "percent", 60);
        // 60 + 30 = 90, short of 100.
        edit(dialog, 1, "percent", 30);
        assertEquals(SUM_MISMATCH, refusal(dialog));
        dialog = openDialog(detailId);
        dialog.getModel().setValue("adjustmentway", "2");
        dialog.answerConfirm(MessageBoxResult.Yes);
        // In amount mode the rebuilt rows are 120.00 and 80.00; 100.00 + 80.00 = 180.00, which
        // does not match the 200.00 total.
        edit(dialog, 0, "amount", "100.00");
        assertEquals(SUM_MISMATCH, refusal(dialog));
        // None of the refused saves marked the detail adjusted.
        assertFalse(detail(detailId).getBoolean("isadjustment"));
    }

    private static String refusal(FormView dialog) {
        dialog.invokeOperation("donothing_save");
        assertFalse(dialog.isClosed());
        assertNull(dialog.getModel().getDataEntity().get("id"));
        return dialog.getNotification();
    }

    private static void assertAmount(String expected, DynamicObject object, String field) {
        // compareTo ignores scale, so "560" matches 560.00 and "350" matches 350.0000.
        assertEquals(0, new BigDecimal(expected).compareTo(object.getBigDecimal(field)));
    }

    private static void edit(FormView dialog, int row, String field, Object value) {
        dialog.getModel().setEntryCurrentRowIndex(ENTRY, row);
        // The row index must be set first, since the model applies an entry field's value to its
        // current row.
        dialog.getModel().setValue(field, value);
    }

    private static DynamicObject row(FormView dialog, int row) {
        return dialog.getModel().getEntryEntity(ENTRY).get(row);
    }

    private static DynamicObject detail(Long detailId) {
        return BusinessDataServiceHelper.loadSingle(detailId, "pcs_allotdetail");
    }
}
