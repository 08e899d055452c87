// Stand-in for com.hjq.permissions.OnPermissionCallback (XXPermissions; served only from JitPack, not reachable here).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** @param all whether every requested permission was granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never whether a denied permission was denied for good (the system will not ask again) */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
