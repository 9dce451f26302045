/*
 * Checks whether the host app is set up for ad display: the controller activity must pass the
 * checks in isActivityEnabled, and the manifest must request both INTERNET and
 * ACCESS_NETWORK_STATE. hasRequiredPermissions runs the activity check first and stops there on
 * failure, then reads the requested permissions from PackageManager. Any exception counts as not
 * ready.
 */
package app.ads;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.controller.ControllerActivity;

public class PermissionChecker {

    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    // The controller activity must be enabled and use the translucent no-title theme
    private boolean isActivityEnabled() {
        try {
            // NameNotFoundException means the activity is not declared in the manifest, which
            // counts as not enabled.
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(context, ControllerActivity.class), PackageManager.MATCH_DEFAULT_ONLY);

            // The theme must be exactly that resource id; a custom theme derived from it has a
            // different id and fails.
            return 	activityInfo.enabled &&
                    activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean hasRequiredPermissions() {
        try {
            if (!isActivityEnabled())
                return false;

            // requestedPermissions can be null when the manifest requests none; the loop then
            // throws NullPointerException, which the catch below turns into false.
            String[] permissions = getRequestedPermissions(context);
            if (!containsPermission(permissions, Manifest.permission.INTERNET) || !containsPermission(permissions, Manifest.permission.ACCESS_NETWORK_STATE))
                return false;
        } catch (Exception ex) {
            Logger.logThrowable(ex);
            return false;
        }
        return true;
    }

    private String[] getRequestedPermissions(Context context) throws Exception {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        return pi.requestedPermissions;
    }

    private boolean containsPermission(String[] permissions, String currentPermission) {
        // Exact string comparison; the first match returns immediately.
        for (String permission : permissions)
            if (permission.equals(currentPermission))
                return true;

        return false;
    }
}
