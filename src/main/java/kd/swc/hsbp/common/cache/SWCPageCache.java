package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

/**
 * Typed reads of a view's page cache: text as it is, other types parsed from their JSON.
 */
public class SWCPageCache {

    private final IFormView view;

    public SWCPageCache(IFormView view) {
        this.view = view;
    }

    public <T> T get(String key, Class<T> type) {
        String value = view.getPageCache().get(key);
        if (value == null || type == String.class) {
            return type.cast(value);
        }
        return JSON.parseObject(value, type);
    }
}
