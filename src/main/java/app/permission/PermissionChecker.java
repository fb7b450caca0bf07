/*
 * Reports whether a process holds a permission, taking into account both the permission grant and
 * its matching app op.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        // Checks the calling process itself, under its own package name.
        return checkPermissionForUid(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

    public static int checkPermissionForUid(Context context, String permission, int pid, int uid, String packageName) {
        // A permission that is not granted fails at once; the app-op step can only narrow a
        // granted permission.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op is decided by the grant alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (packageName == null) {
            // With no package given, the first package sharing the uid is used for the op check; a
            // uid with no packages is denied.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages != null && packages.length > 0) {
                packageName = packages[0];
            } else {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        // -2: permission granted, but the app op is denied
        return AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : -2;
    }
}
