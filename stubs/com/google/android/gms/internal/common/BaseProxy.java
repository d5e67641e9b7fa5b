// Stand-in for Play services' binder proxy base class (Play services is not on the class path).
package com.google.android.gms.internal.common;

import android.os.IBinder;
import android.os.IInterface;

/** Proxy of a remote Play services interface. */
public class BaseProxy implements IInterface {
    /** The remote binder. */
    public final IBinder e;
    /** The interface descriptor. */
    public final String f_2;

    public BaseProxy(IBinder e, String f_2) {
        this.e = e;
        this.f_2 = f_2;
    }

    @Override
    public IBinder asBinder() {
        return e;
    }
}
