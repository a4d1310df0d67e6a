// Stand-in for the BuildConfig of the GoNative web-wrapper library (io.gonative.android): a
// release build, so its debug logging stays off.
package io.gonative.android;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
