/* Host stand-in: permission service: answers from grants kept in memory. */
package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<String, List<Long>> GRANTS = new HashMap<>();

    /** The administrator's part: orgs null grants all orgs. One org view type is kept. */
    public static void grant(long userId, String appId, String entity, String permItem, List<Long> orgs) {
        GRANTS.put(key(userId, appId, entity, permItem), orgs);
    }

    public static boolean hasPerm(long userId, String appId, String entity, String permItem) {
        return GRANTS.containsKey(key(userId, appId, entity, permItem));
    }

    public static HasPermOrgResult getPermOrgs(long userId, String viewType, String appId, String entity, String permItem) {
        String key = key(userId, appId, entity, permItem);
        List<Long> orgs = GRANTS.get(key);
        return new HasPermOrgResult(orgs == null && GRANTS.containsKey(key), orgs == null ? List.of() : orgs);
    }

    private static String key(long userId, String appId, String entity, String permItem) {
        return String.join("/", String.valueOf(userId), appId, entity, permItem);
    }
}
