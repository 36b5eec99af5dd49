package kd.swc.hsbp.business.servicehelper;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Permission questions for the payroll forms, answered by the host's permission service.
 */
public class SWCPermissionServiceHelper {

    public static boolean hasPerm(long userId, String appId, String entity, String permItem) {
        return PermissionServiceHelper.hasPerm(userId, appId, entity, permItem);
    }

    /**
     * The orgs of the given org view in which the current user holds the permission item.
     */
    public static HasPermOrgResult getPermOrgs(String viewType, String appId, String entity, String permItem) {
        return PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId(), viewType, appId, entity,
                permItem);
    }
}
