/* Host stand-in: save service: stores objects in memory, giving a new one an id. */
package kd.bos.servicehelper;

import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    private static long lastId;

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.get("id") == null) {
                object.set("id", ++lastId);
            }
            BusinessDataServiceHelper.STORE.computeIfAbsent(object.getEntityName(), name -> new HashMap<>())
                    .put(object.getLong("id"), object);
        }
    }
}
