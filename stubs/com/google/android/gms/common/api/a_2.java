// Stand-in for Play services' Api.Client (R8 name a_2; Play services is not on the class path).
package com.google.android.gms.common.api;

/** A client of a Play services API. */
public interface a_2 {
}
