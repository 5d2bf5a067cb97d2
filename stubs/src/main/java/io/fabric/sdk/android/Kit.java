// Stand-in for Fabric's Kit base class (Fabric SDK, not used here).
package io.fabric.sdk.android;

/**
 * This class has an empty body here, while Fabric's Kit declares abstract methods such as
 * getIdentifier and getVersion.
 */
public abstract class Kit {
}
