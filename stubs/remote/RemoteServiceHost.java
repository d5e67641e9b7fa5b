// Stand-in for the bound service of another app of the suite, which cannot run here: a plain host.
package remote;

import android.os.IBinder;

/** Where the remote service's binder comes from once bound. */
public final class RemoteServiceHost {
    /** The bound service's binder; null while the host is not reachable. */
    public static IBinder binder;

    private RemoteServiceHost() {
    }

    /** The service when bound, else null. */
    public static RemoteServiceProxy service(boolean bind, Object extra) {
        IBinder remote = binder;
        return remote != null ? new RemoteServiceProxy(remote) : null;
    }
}
