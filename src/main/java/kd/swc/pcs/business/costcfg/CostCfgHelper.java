package kd.swc.pcs.business.costcfg;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;

public class CostCfgHelper {

    /**
     * The cost-dimension picker's show parameter; each entry of the JSON becomes a custom parameter.
     */
    public static FormShowParameter getDimensionFormShowParameter(JSONObject paramJson) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_showdimension");
        paramJson.forEach(parameter::setCustomParam);
        return parameter;
    }
}
