/*
 * Sends one binder transaction to the remote service and reads back the single value it replies
 * with.
 */
package remote

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

/** Client side of the remote service that hands out the value the app keeps. */
class RemoteServiceProxy(@JvmField val remote: IBinder) : IInterface {
    override fun asBinder(): IBinder = remote

    @Throws(RemoteException::class)
    fun fetch(): Any? {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("remote.RemoteService")
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
            // Rethrows any exception the service wrote to the reply, before the value is read.
            reply.readException()
            return reply.readValue(javaClass.classLoader)
        } finally {
            // Recycled even when the call throws.
            reply.recycle()
            data.recycle()
        }
    }
}
