/*
 * Runs a cost-adjustment dialog for one allocation detail record, whose id arrives as the custom
 * parameter allotDetailId. On creation it loads that record, fills the header fields and several
 * page-cache keys, and rebuilds the allotdetailent entry with one row per detail line, each row
 * starting at its original assumed amount. Editing a row's percent or amount recomputes that row's
 * realassamount and realcalamount. Switching adjustmentway asks for confirmation, then either
 * rebuilds the entry or puts back the old way. Save is blocked by permission, concurrent-change
 * and entry checks; once it runs, a helper persists the adjustment, the parent refreshes and the
 * dialog closes.
 */
package kd.swc.pcs.formplugin.web.costallot;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.cost.CostHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.pcs.business.costallot.CostAllotDetailHelper;
import kd.swc.pcs.business.costallot.helper.CostAllotHelper;
import kd.swc.pcs.business.costallot.service.PCSAllotExrateService;
import kd.swc.pcs.business.costcfg.CostCfgHelper;

/**
 * 成本调整-编辑页
 */
public class CostAdjustmentEdit extends SWCDataBaseEdit implements ClickListener {

    private static final Log LOGGER = LogFactory.getLog(CostAdjustmentEdit.class);

    private static final String KEY_ADJUSTMENTWAY = "adjustmentway";
    /**
     * 保存按钮标识
     */
    private static final String DONOTHING_SAVE = "donothing_save";

    /**
     * 编辑标识
     */
    private static final String DONOTHING_COSTEDIT = "donothing_costedit";

    /**
     * Scale 2 only matters for division; the sum checks use compareTo, which ignores scale, so a
     * percent sum of 100 still matches 100.00.
     */
    private final static BigDecimal BIGDECIMAL_HUNDRED = new BigDecimal("100.00");
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_PERCENT = "percent";

    /**
     * Order matters: initData must run first, because setEntryVal reads costStructId from the page
     * cache that initData fills. The createallotbilll control is shown only when allotbillstatus
     * equals "B".
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject costAllotDetail = initData();
        setEntryVal(costAllotDetail);
        setAmountAndPercentDisplay();
        String allotBillStatus = costAllotDetail.getString("allotbillstatus");
        this.getView().setVisible("B".equals(allotBillStatus), new String[]{"createallotbilll"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first ChangeData is used, so each event is treated as a single-row change;
        // assuamount and calamount are the header totals written by setEntryVal.
        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        BigDecimal assAmount = this.getModel().getDataEntity().getBigDecimal("assuamount");
        BigDecimal calAmount = this.getModel().getDataEntity().getBigDecimal("calamount");
        switch (propName) {
            case KEY_PERCENT:
                // Percent is a whole number applied to the header totals. Example: assuamount
                // 200.00, percent 25, amtprecision 2 gives 200.00 × 0.25 = 50.00 for
                // realassamount.
                int percentVal = (int) newValue;
                BigDecimal percentBigVal = new BigDecimal(percentVal);
                int amtPrecision = this.getView().getModel().getDataEntity().getInt("assucurrency.amtprecision");
                this.getModel().setValue("realassamount",
                        assAmount.multiply(percentBigVal.divide(BIGDECIMAL_HUNDRED)).setScale(amtPrecision, BigDecimal.ROUND_HALF_UP));
                this.getModel().setValue("realcalamount",
                        calAmount.multiply(percentBigVal.divide(BIGDECIMAL_HUNDRED)).setScale(amtPrecision, BigDecimal.ROUND_HALF_UP));
                break;
            case KEY_AMOUNT:
                // In amount mode the entered value becomes realassamount directly, and
                // realcalamount is scaled from it by getRealCalAmount.
                BigDecimal amount = (BigDecimal) newValue;
                this.getModel().setValue("realassamount", amount);
                BigDecimal realCalAmount = getRealCalAmount(assAmount, calAmount, amount);
                this.getModel().setValue("realcalamount", realCalAmount);
                break;
            case KEY_ADJUSTMENTWAY:
                // The confirmation only asks the question; the entry is rebuilt or the old way is
                // restored later, in confirmCallBack under the same callback id.
                this.getView().showConfirm(ResManager.loadKDString(
                        "\u5207\u6362\u8c03\u6574\u65b9\u5f0f\uff0c\u8868\u683c\u4fe1\u606f\u5c06\u6062\u590d\u521d\u59cb\u72b6\u6001\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u5207\u6362\u3002",
                        "CostAdjustmentEdit_9", "swc-pcs-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(KEY_ADJUSTMENTWAY));

                // The old value is kept as text so a cancel can put it back; a null old value is
                // stored as the string "null".
                this.getView().getPageCache().put(propName, String.valueOf(changeData.getOldValue()));
                break;
            default:
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case DONOTHING_SAVE:
                // 校验
                args.setCancel(validate());
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // donothing_save persists and closes the dialog; donothing_costedit opens the
            // dimension picker.
            case DONOTHING_SAVE:
                save();
                break;
            case DONOTHING_COSTEDIT:
                edit();
                break;
            default:
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        switch (callBackId) {
            case KEY_ADJUSTMENTWAY:
                // Yes reloads the detail from storage and rebuilds every row, which discards all
                // rows edited so far.
                if (MessageBoxResult.Yes.equals(e.getResult())) {
                    DynamicObject costAllotDetail = getAllotDetail();
                    setEntryVal(costAllotDetail);
                    setAmountAndPercentDisplay();
                } else {
                    // The old way is restored between beginInit and endInit, the same init-mode
                    // pattern used when loading values, and updateView then pushes the restored
                    // value to the client.
                    this.getModel().beginInit();
                    this.getModel().setValue(KEY_ADJUSTMENTWAY, this.getView().getPageCache().get(KEY_ADJUSTMENTWAY));
                    this.getModel().endInit();
                    this.getView().updateView(KEY_ADJUSTMENTWAY);
                }
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actId = closedCallBackEvent.getActionId();
        switch (actId) {
            // pcs_showdimension matches the CloseCallBack id set in edit(), so only the dimension
            // picker's result is handled here.
            case "pcs_showdimension":
                dealDimensionCallBack(closedCallBackEvent);
                break;
            default:
        }
    }

    /**
     * 处理维度选择页面的回调
     *
     * @param closedCallBackEvent
     */
    private void dealDimensionCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // A cancelled or empty return is not a Map, so nothing is written and the current
        // dimension values stay as they were.
        if (returnData instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) returnData;
            JSONObject returnDataJson = new JSONObject(map);
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // The display text is read from page-cache key dimensionNameValCache and written to
            // costsetupconstval; the raw returned map goes to setupconstval as JSON, which edit()
            // later parses back.
            String costSetUpConstVal = pageCache.get("dimensionNameValCache", String.class);
            this.getModel().setValue("costsetupconstval", costSetUpConstVal);
            this.getModel().setValue("setupconstval", returnDataJson);
        }
    }

    /**
     * 初始化数据
     *
     */
    private DynamicObject initData() {
        DynamicObject costAllotDetail = getAllotDetail();
        Long salaryFileId = costAllotDetail.getLong("salaryfile.id");
        Long costAdapterId = costAllotDetail.getLong("costadapter.id");
        Long assCurrencyId = costAllotDetail.getLong("costadapter.currency.id");
        long payrollGroupVId = costAllotDetail.getLong("caltask.payrollgroupv.id");
        Long orgId = CostHelper.getOrgIdByPayrollGroupVId(payrollGroupVId);
        // The header values are set inside beginInit/endInit, the same pattern the rest of the
        // class uses when loading values rather than editing them.
        this.getModel().beginInit();
        this.getModel().setValue("allotdetail", this.getView().getFormShowParameter().getCustomParam("allotDetailId"));
        this.getModel().setValue("salaryfile", salaryFileId);
        this.getModel().setValue("costadapter", costAdapterId);
        this.getModel().setValue("assucurrency", assCurrencyId);
        this.getModel().setValue("org", orgId);
        this.getModel().endInit();
        // Ids are cached as strings for later handlers: costStructId for setEntryVal and edit, and
        // org and both currencies for other page readers.
        this.getView().getPageCache().put("calcurrency", costAllotDetail.getString("calcur.id"));
        this.getView().getPageCache().put("assucurrency", String.valueOf(assCurrencyId));
        this.getView().getPageCache().put("costStructId", costAllotDetail.getString("costadapter.coststru.id"));
        this.getView().getPageCache().put("costAdapterId", costAdapterId.toString());
        this.getView().getPageCache().put("org", String.valueOf(orgId));
        // The dialog's opening time is recorded here; isAdjustment parses it back on save to spot
        // a change made to the detail after the dialog opened.
        this.getView().getPageCache().put("preAdjustmentTime", SWCDateTimeUtils.format(new Date()));
        return costAllotDetail;
    }

    /**
     * 保存校验
     *
     * @return true-校验不通过；false-校验通过
     */
    private boolean validate() {
        // The checks short-circuit in order: permission, then a fresh query for concurrent
        // adjustment, then the entry rules, so each later check runs only if every earlier one
        // passed. Each check shows its own notification.
        return checkPerm() || isAdjustment()
                || validateEntry();
    }

    /**
     * 权限校验
     */
    private boolean checkPerm() {
        // Two stages: first a plain permission check for the current user, then, when the user
        // lacks all-org permission, a check that the header org is among the permitted orgs.
        long userId = RequestContext.get().getCurrUserId();
        boolean hasPerm = SWCPermissionServiceHelper.hasPerm(userId, "1ANC8T4UC434", "pcs_allotdetail",
                "2C8K67=V=7H6");
        if (!hasPerm) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u6ca1\u6709\u64cd\u4f5c\u6743\u9650\u3002",
                    "CostAdjustmentEdit_7", "swc-pcs-formplugin", new Object[0]));
            return true;
        }
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("38", "1ANC8T4UC434",
                "pcs_allotdetail", "2C8K67=V=7H6");
        // A null result or all-org permission skips the org check and lets the save continue.
        if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            LOGGER.info("CostAdjustmentEdit checkPerm getPermOrgs :{}", hasPermOrgs);
            long orgId = this.getModel().getDataEntity().getLong("org.id");
            if (!hasPermOrgs.contains(orgId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u6ca1\u6709\u64cd\u4f5c\u6743\u9650\u3002",
                        "CostAdjustmentEdit_7", "swc-pcs-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * 分录校验
     *
     * @return true-校验不通过；false-校验通过
     */
    private boolean validateEntry() {
        // An empty or missing entry fails at once with a tip.
        DynamicObjectCollection allotDetailPageEntry = this.getModel().getEntryEntity("allotdetailent");
        if (allotDetailPageEntry == null || allotDetailPageEntry.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u8f93\u5165\u201c\u6210\u672c\u8c03\u6574\u201d\u3002",
                    "CostAdjustmentEdit_4", "swc-pcs-formplugin", new Object[0]));
            return true;
        }
        BigDecimal sumPercent = BigDecimal.ZERO;
        BigDecimal sumAmount = BigDecimal.ZERO;

        String adjustmentWay = this.getModel().getDataEntity().getString("adjustmentway");
        boolean isPercent = "1".equals(adjustmentWay);
        // Amounts and percents are totalled over all rows while each row is checked for a
        // dimension value. In percent mode, a running percent total of zero at any row stops
        // validation.
        for (DynamicObject allotDetailEntObj : allotDetailPageEntry) {

            BigDecimal pageAmount = allotDetailEntObj.getBigDecimal("amount");
            BigDecimal pagePercent = allotDetailEntObj.getBigDecimal("percent");
            sumAmount = sumAmount.add(pageAmount);
            sumPercent = sumPercent.add(pagePercent);
            String costSetUpConstVal = allotDetailEntObj.getString("costsetupconstval");
            if (SWCStringUtils.isEmpty(costSetUpConstVal)) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u4eba\u529b\u6210\u672c\u7ef4\u5ea6\u7ec4\u5408\u503c\u201d\u3002",
                        "CostAdjustmentEdit_3", "swc-pcs-formplugin", new Object[0]));
                return true;
            } else if (isPercent) {
                if (sumPercent.compareTo(BigDecimal.ZERO) == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u767e\u5206\u6bd4\u201d\u3002",
                            "CostAdjustmentEdit_6", "swc-pcs-formplugin", new Object[0]));
                    return true;
                }
            }

        }
        // Compared against the header assuamount, which setEntryVal set to the sum of the original
        // line amounts.
        BigDecimal assAmount = this.getModel().getDataEntity().getBigDecimal("assuamount");
        if (isNeedShowMessage(sumPercent, sumAmount, assAmount, isPercent)) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "\u8c03\u6574\u540e\u7684\u767e\u5206\u6bd4\u603b\u548c\u4e0d\u4e3a100%\uff0c\u6216\u91d1\u989d\u603b\u989d\u4e0d\u7b49\u4e8e\u539f\u59cb\u627f\u62c5\u91d1\u989d\u3002",
                    "CostAdjustmentEdit_1", "swc-pcs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Percent mode requires the percents to sum to exactly 100, for example 60 + 40. Amount mode
     * requires the amounts to equal assuamount, for example 120.00 + 80.00 against 200.00. Only
     * the sum that belongs to the current mode is checked.
     */
    private boolean isNeedShowMessage(BigDecimal sumPercent, BigDecimal sumAmount, BigDecimal assAmount, boolean isPercent) {
        return (isPercent && sumPercent.compareTo(BIGDECIMAL_HUNDRED) != 0)
                || (!isPercent && sumAmount.compareTo(assAmount) != 0);
    }

    /**
     * 分摊明细是否被调整
     *
     * @return true 已调整
     */

    private boolean isAdjustment() {
        // The detail is queried fresh rather than taken from the model, so a change saved
        // elsewhere while this dialog was open is seen.
        Long allotDetailId = (Long) this.getView().getFormShowParameter().getCustomParam("allotDetailId");
        DynamicObject allotDetail = CostAllotDetailHelper.queryCostAllotByPkId(allotDetailId);
        boolean isAdjustment = allotDetail.getBoolean("isadjustment");
        Date modifyTime = allotDetail.getDate("modifytime");
        Date enterTime = null;
        try {
            // If the cached time cannot be parsed, enterTime stays null and this check passes
            // instead of blocking the save.
            enterTime = SWCDateTimeUtils.parseDate(this.getView().getPageCache().get("preAdjustmentTime"));
        } catch (ParseException e) {
            LOGGER.error("enterTime  exchange error...{}", e.getMessage());
        }
        // The save is blocked only when the detail is already flagged as adjusted and was modified
        // after this dialog opened.
        if (isAdjustment && modifyTime != null && enterTime != null
                && modifyTime.after(enterTime)) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "\u5f53\u524d\u5206\u644a\u660e\u7ec6\u5df2\u88ab\u8c03\u6574\uff0c\u8bf7\u5173\u95ed\u8c03\u6574\u5f39\u7a97\u540e\u91cd\u8bd5\u3002",
                    "CostAdjustmentEdit_2", "swc-pcs-formplugin", new Object[0]));
            return true;
        }
        return false;
    }


    /**  保存 **/
    private void save() {

        // The helper receives the whole view and reads the entry from it. The parent is refreshed
        // and sent its pending actions before this dialog closes.
        CostAllotDetailHelper.doSaveCostAdjustment(this.getView());
        //-----refreshData
        this.getView().getParentView().invokeOperation("refresh");
        // send actions to parent page
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();

    }

    /** 编辑维度 **/
    private void edit() {
        JSONObject paramJSONObject = new JSONObject();
        // setupconstval holds the JSON text built in setEntryVal or returned by the picker; it is
        // passed back so the picker opens with the current dimension values.
        JSONObject setUpConstVal = JSONObject.parseObject((String) this.getModel().getValue("setupconstval"));
        paramJSONObject.put("returnData", setUpConstVal);
        // costStructId must be cached by initData first, otherwise Long.valueOf fails on the
        // missing value.
        paramJSONObject.put("costStruId", Long.valueOf(this.getView().getPageCache().get("costStructId")));
        FormShowParameter parameter = CostCfgHelper.getDimensionFormShowParameter(paramJSONObject);
        parameter.setCloseCallBack(new CloseCallBack(this, "pcs_showdimension"));
        this.getView().showForm(parameter);
    }

    /**
     * Clears and rebuilds the entry in one batch. Every row shares the same dimension JSON and
     * display text taken from the detail header, and the header totals are recomputed from the
     * lines.
     */
    private void setEntryVal(DynamicObject costAllotDetail) {
        // 初始化分录
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("allotdetailent");
        model.beginInit();

        TableValueSetter setter = new TableValueSetter();
        setter.addField("costitem");
        setter.addField("costsetupconstval");
        setter.addField("amount");
        setter.addField("realassamount");
        setter.addField("realcalamount");
        // The addRow values below must follow this field order exactly.
        setter.addField("setupconstval");

        DynamicObjectCollection allotDetailEnt = costAllotDetail.getDynamicObjectCollection("pcs_allotdetailentry");
        String costSetupConstVal = costAllotDetail.getString("costsetupconstval");
        BigDecimal totalAssAmount = BigDecimal.ZERO;
        BigDecimal totalCalAmount = BigDecimal.ZERO;

        Long costStructId = Long.valueOf(this.getView().getPageCache().get("costStructId"));
        // Maps each dimension id to a storage number, which names the segment field on
        // costsetupconst that holds that dimension's value.
        Map<Long, String> costDimensionIdRefStorageSetNumberMap = CostAllotDetailHelper
                .getCostDimensionIdRefStorageSetNumberMap(costStructId);

        DynamicObject costSetUpConst = costAllotDetail.getDynamicObject("costsetupconst");
        if (costSetUpConst == null) {
            model.endInit();
            return;
        }
        JSONObject setUpConstJson = new JSONObject();

        costDimensionIdRefStorageSetNumberMap.forEach((costDimensionId, num) -> {
            // For example, storage number 3 reads field segment3, keyed by the dimension id as a
            // string in the JSON.
            String costSetUpConstVal = costSetUpConst.getString(String.join("", "segment", num));
            setUpConstJson.put(costDimensionId.toString(), costSetUpConstVal);
        });
        for (DynamicObject allotDetailEntObj : allotDetailEnt) {

            Long costItemId = allotDetailEntObj.getLong("costitem.id");
            BigDecimal assAmount = allotDetailEntObj.getBigDecimal("assuamount");
            BigDecimal calAmount = allotDetailEntObj.getBigDecimal("calamount");
            // Passing assAmount as the amount starts the row unadjusted: with a nonzero assAmount,
            // x / x × calAmount gives calAmount back.
            BigDecimal realCalAmount = getRealCalAmount(assAmount, calAmount, assAmount);
            totalAssAmount = totalAssAmount.add(assAmount);
            totalCalAmount = totalCalAmount.add(calAmount);
            // Percent is not set here, so in percent mode each row starts without a percent and
            // must be filled in before save.
            setter.addRow(costItemId, costSetupConstVal, assAmount, assAmount, realCalAmount, setUpConstJson.toString());
        }
        model.batchCreateNewEntryRow("allotdetailent", setter);
        model.endInit();
        this.getView().updateView("allotdetailent");
        // The totals are set after endInit and become the base that both percent edits and the
        // amount-sum check compare against.
        this.getModel().setValue("assuamount", totalAssAmount);
        this.getModel().setValue("calamount", totalCalAmount);
    }

    /**
     * Every call queries storage again, using the allotDetailId custom parameter.
     */
    private DynamicObject getAllotDetail() {
        String queryProperties = "salaryfile,costadapter,caltask.payrollgroupv,costsetupconst,costsetupconstval,costitem,assuamount,calamount,allotbillstatus,calcur";
        Long allotDetailId = (Long) this.getView().getFormShowParameter().getCustomParam("allotDetailId");
        return CostAllotDetailHelper.queryCostAllotByPkId(queryProperties,allotDetailId);
    }

    private void setAmountAndPercentDisplay() {

        // The amount and percent columns swap: when adjustmentway is "1", percent is shown and
        // required while amount is hidden and optional, and otherwise the reverse.
        String adjustmentWay = this.getModel().getDataEntity().getString("adjustmentway");
        boolean isPercent = "1".equals(adjustmentWay);
        this.getView().setVisible(!isPercent, new String[]{"amount"});
        AmountEdit amountEdit = this.getControl("amount");
        amountEdit.setMustInput(!isPercent);
        DecimalEdit percentEdit = this.getControl("percent");
        percentEdit.setMustInput(isPercent);
        this.getView().setVisible(isPercent, new String[]{"percent"});

    }

    /**
     * 通过承担金额，折算后金额，实际承担金额，计算实际折算后金额
     * @param assAmount 明细承担金额
     * @param calAmount 折算后金额
     * @param amount 实际承担金额
     * @return 实际折算金额
     */
    private BigDecimal getRealCalAmount(BigDecimal assAmount, BigDecimal calAmount, BigDecimal amount) {
        // Scales the converted amount by the share of the assumed amount. Example: assAmount 200,
        // calAmount 1400, amount 50 gives 50 / 200 = 0.25 (20 decimals) × 1400 = 350.
        BigDecimal realCalAmount;
        if (BigDecimal.ZERO.compareTo(assAmount) != 0) {
            realCalAmount = amount.divide(assAmount, 20, RoundingMode.HALF_UP).multiply(calAmount);
        } else {
            // 承担金额为0，取当前汇率计算。
            Long assuCurrencyId = this.getModel().getDataEntity().getLong("assucurrency.id");
            DynamicObject allotDetail = getAllotDetail();
            Long calTaskId = allotDetail.getLong("caltask.id");
            realCalAmount = getRealCalAmountForZero(amount, assuCurrencyId, calTaskId);
        }
        return realCalAmount;
    }

    /**
     * Converts from the header's assucurrency to the payroll group version currency, using that
     * version's exchange-rate table and the task's exratedate.
     */
    private BigDecimal getRealCalAmountForZero(BigDecimal amount, Long assuCurrencyId, Long calTaskId) {
        DynamicObject calTaskDy = CostAllotHelper.queryCalPalRollTaskObj(calTaskId);
        Long exrateTableId = calTaskDy.getLong("payrollgroupv.exratetable.id");
        Long calCurrencyId = calTaskDy.getLong("payrollgroupv.currency.id");
        Date exrateDate = calTaskDy.getDate("exratedate");
        return new PCSAllotExrateService().getExratedAmount(assuCurrencyId, calCurrencyId, exrateDate, exrateTableId, amount);
    }
}
