// Stand-in for Play services' Api (Play services is not on the class path).
package com.google.android.gms.common.api;

public final class Api {
    /** A client of a Play services API. */
    public interface Client {
    }
}
