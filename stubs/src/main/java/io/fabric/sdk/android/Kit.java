// Stand-in for Fabric (io.fabric.sdk:fabric, not served by any registry): the base type of a kit passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
