/* Stand-in for the Fabric / Crashlytics crash-reporting SDK, which no registry serves any longer:
 * crash reports go nowhere; the kits handed to Fabric.with are kept. */
package io.fabric.sdk.android;

public abstract class Kit {
}
