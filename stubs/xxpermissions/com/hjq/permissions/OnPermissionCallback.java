// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionCallback (not served by any
// registry here); only the members this project calls.
package com.hjq.permissions;

import java.util.List;

/**
 * onDenied is abstract here, while the library's interface gives it an empty default body.
 */
public interface OnPermissionCallback {

    /** Some or, with all true, every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** These are denied; never is true when Android won't ask for one of them again. */
    void onDenied(List<String> permissions, boolean never);
}
