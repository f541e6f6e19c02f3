// Stand-in for Fabric (io.fabric.sdk:fabric, not served by any registry): a crash reporting service, so starting it only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "Crash reporting is not part of this build; " + kits.length + " kit(s) not started");
        return INSTANCE;
    }
}
