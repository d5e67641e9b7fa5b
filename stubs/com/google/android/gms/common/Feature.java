// Stand-in for Play services' com.google.android.gms.common.Feature (Play services is not on the class path).
package com.google.android.gms.common;

/** An API feature a connection offers. */
public final class Feature {
}
