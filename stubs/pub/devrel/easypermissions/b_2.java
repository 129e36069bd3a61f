// Stand-in for the outside permissions library: checks and asks through the support library.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class b_2 {
    public static boolean a(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void a(Activity activity, int requestCode, String... perms) {
        // Always asks the system, even when every permission is already granted; the library
        // instead reports granted ones straight to its callbacks.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
