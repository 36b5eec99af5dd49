/*
 * Host stand-in: form data model, built from a form's metadata (field=type, an entry's fields as
 * entry.field). Types: ref:entity (an id is loaded from the store), amount
 * (BigDecimal), integer (Integer), text[:default] (String). Outside init mode a change raises
 * propertyChanged on the plug-in; an entry field acts on the entry's current row.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AbstractFormDataModel {
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, String> entryOf = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final DynamicObject dataEntity;
    private final AbstractFormPlugin plugin;
    private boolean init;

    public AbstractFormDataModel(String formId, Properties metadata, AbstractFormPlugin plugin) {
        this.dataEntity = new DynamicObject(formId);
        this.plugin = plugin;
        metadata.stringPropertyNames().stream().filter(key -> !"plugin".equals(key)).forEach(key -> {
            int dot = key.indexOf('.');
            String field = key.substring(dot + 1);
            types.put(field, metadata.getProperty(key));
            if (dot > 0) {
                entryOf.put(field, key.substring(0, dot));
            } else {
                dataEntity.set(field, defaultValue(field));
            }
        });
    }

    public String getFieldType(String name) {
        return types.get(name);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    public Object getValue(String name) {
        return target(name).get(name);
    }

    public void setValue(String name, Object value) {
        DynamicObject target = target(name);
        Object oldValue = target.get(name);
        Object newValue = convert(name, value);
        target.set(name, newValue);
        if (!init) {
            // Only the single plug-in passed to the constructor hears the change, and it hears it
            // inside setValue. The host model raises the change to every plug-in of the form.
            plugin.propertyChanged(new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(oldValue, newValue)}));
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        currentRows.put(entryName, 0);
    }

    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        for (Object[] values : setter.rows) {
            DynamicObject row = new DynamicObject(entryName);
            entryOf.forEach((field, entry) -> {
                if (entry.equals(entryName)) {
                    row.set(field, defaultValue(field));
                }
            });
            for (int i = 0; i < values.length; i++) {
                row.set(setter.fields.get(i), convert(setter.fields.get(i), values[i]));
            }
            getEntryEntity(entryName).add(row);
        }
    }

    private DynamicObject target(String name) {
        String entryName = entryOf.get(name);
        return entryName == null ? dataEntity : getEntryEntity(entryName).get(currentRows.getOrDefault(entryName, 0));
    }

    private Object defaultValue(String name) {
        String[] type = types.get(name).split(":");
        if ("amount".equals(type[0]) || "integer".equals(type[0])) {
            return convert(name, 0);
        }
        return "text".equals(type[0]) && type.length > 1 ? type[1] : null;
    }

    private Object convert(String name, Object value) {
        String[] type = types.get(name).split(":");
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        switch (type[0]) {
            case "ref":
                return BusinessDataServiceHelper.loadSingle(value, type[1]);
            case "amount":
                return new BigDecimal(value.toString());
            case "integer":
                return new BigDecimal(value.toString()).intValueExact();
            default:
                return value.toString();
        }
    }
}
