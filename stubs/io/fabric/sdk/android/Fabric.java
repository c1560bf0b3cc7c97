// Stand-in for Fabric, which starts Crashlytics and is not served for this support-library code:
// starting it only writes to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        Log.d("Fabric", "started with " + kits.length + " kit(s)");
        return new Fabric();
    }
}
