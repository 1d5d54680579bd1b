// Stand-in for permissions.dispatcher.PermissionUtils of PermissionsDispatcher 2.x: 2.x is not served on Maven
// Central, and 4.x is androidx-only and lacks getTargetSdkVersion, so these helpers, written from the app's
// callers on the support library's permission calls, take its place.
package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    /** True when every given permission is granted. */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Checks every name as given; PermissionsDispatcher skips permissions the device's SDK
        // level lacks, counting them granted, and this stub does not.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system would show a rationale for any of the given permissions. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** True when there are results and every one is a grant; an empty array is a cancelled request. */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
