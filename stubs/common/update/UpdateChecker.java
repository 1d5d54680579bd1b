// Stand-in for the app store's update service (common.update): that service and its SDK are not available, so
// this class, written from the app's callers, answers that there is no newer version.
package common.update;

import android.content.Context;

public class UpdateChecker {

    public UpdateChecker(Context context, boolean silent) {
    }

    /** Finds no newer version, so nothing is shown; no network is used. */
    public void check() {
    }
}
