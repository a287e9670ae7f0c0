/* Stand-in for the Fabric / Crashlytics crash-reporting SDK, which no registry serves any longer:
 * crash reports go nowhere; the kits handed to Fabric.with are kept. */
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(Arrays.asList(kits));
        }
        return instance;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
