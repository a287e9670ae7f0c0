/* Stand-in for the Fabric / Crashlytics crash-reporting SDK, which no registry serves any longer:
 * crash reports go nowhere; the kits handed to Fabric.with are kept. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
