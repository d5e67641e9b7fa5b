// Stand-in for Play services' BaseGmsClient (Play services is not on the class path).
package com.google.android.gms.common.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Api;

/** A client bound to a Play services service. */
public abstract class BaseGmsClient implements Api.Client {
    /** Lock over m and j. */
    public final Object f = new Object();
    /** Connection state: 4 connected, 5 disconnecting. */
    public int m = 1;
    /** The bound service, once connected. */
    public IInterface j;

    /** Whether the client is connected. */
    public boolean k() {
        synchronized (f) {
            return m == 4;
        }
    }
}
