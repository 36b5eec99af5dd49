package kd.swc.pcs.business.costallot;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

public class CostAllotDetailHelper {

    private static final String ALLOT_DETAIL = "pcs_allotdetail";

    public static DynamicObject queryCostAllotByPkId(Long allotDetailId) {
        return BusinessDataServiceHelper.loadSingle(allotDetailId, ALLOT_DETAIL);
    }

    public static DynamicObject queryCostAllotByPkId(String queryProperties, Long allotDetailId) {
        return BusinessDataServiceHelper.loadSingle(allotDetailId, ALLOT_DETAIL, queryProperties);
    }

    /**
     * Dimension id to storage number, in the cost structure's row order; storage number N names
     * field segmentN of the setup constant.
     */
    public static Map<Long, String> getCostDimensionIdRefStorageSetNumberMap(Long costStructId) {
        DynamicObject costStruct = BusinessDataServiceHelper.loadSingle(costStructId, "pcs_coststru");
        Map<Long, String> storageNumbers = new LinkedHashMap<>();
        costStruct.getDynamicObjectCollection("entryentity")
                .forEach(row -> storageNumbers.put(row.getLong("costdimension.id"), row.getString("storagenumber")));
        return storageNumbers;
    }

    /**
     * Stores the dialog's header and rows as the adjustment record, then marks the detail adjusted now.
     */
    public static void doSaveCostAdjustment(IFormView view) {
        DynamicObject adjustment = view.getModel().getDataEntity();
        DynamicObject allotDetail = queryCostAllotByPkId(adjustment.getLong("allotdetail.id"));
        allotDetail.set("isadjustment", Boolean.TRUE);
        allotDetail.set("modifytime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{adjustment, allotDetail});
    }
}
