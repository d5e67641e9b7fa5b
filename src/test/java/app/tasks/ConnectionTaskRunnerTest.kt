/*
 * Covers ConnectionTaskRunner in the three roles its constructors give it. It sends TelemetryData
 * over a binder to a TelemetryClient's service and completes a TaskCompletion. It drains a queue
 * of ExecutorListenerPair entries for a TaskResult. It forwards a changed value to LoaderManager
 * callbacks. Listener pairs run on the calling thread and append their tag and the task to log, so
 * log records the exact order in which completions ran.
 */
package app.tasks

import android.os.Binder
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IInterface
import android.os.Parcel
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.callbacks.FragmentLoaderHelper
import app.compat.DispatchWrapper
import app.telemetry.TelemetryClient
import app.telemetry.TelemetryServiceProxy
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.tasks.DuplicateTaskCompletionException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.ArrayDeque

@RunWith(RobolectricTestRunner::class)
class ConnectionTaskRunnerTest {
    val log = mutableListOf<Any>()
    fun pair(tag: Int, then: () -> Unit = {}) = ExecutorListenerPair({ it.run() }, object : FragmentLoaderHelper(0, null, null) {
        override fun onComplete(task: TaskBase) {
            log += tag
            log += task
            then()
        }
    })
    /**
     * Binder that checks the interface descriptor and records the transaction code, the flags and
     * the first two ints written to the parcel.
     */
    class Service : Binder() {
        val got = mutableListOf<Int>()
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService")
            got += listOf(code, flags, data.readInt(), data.readInt())
            return true
        }
    }
    /**
     * Sets m and j directly so each test can choose the combination the send path branches on.
     */
    fun client(m: Int, s: IInterface?) = TelemetryClient().apply {
        this.m = m
        j = s
    }
    /**
     * TelemetryData(3) is wrapped in two DispatchWrapper layers; its 3 shows up as the last int
     * the Service records.
     */
    fun send(c: TelemetryClient, done: TaskCompletion = TaskCompletion()) =
        ConnectionTaskRunner(DispatchWrapper(0, DispatchWrapper(0, TelemetryData(3))), null, false).sendTelemetryData(c, done)

    @Test fun telemetryIsSentOneWayAndCompletesTheTaskForItsListeners() {
        val s = Service()
        val done = TaskCompletion()
        done.result.listenerRunner.source = ArrayDeque(listOf(pair(1)))
        send(client(4, TelemetryServiceProxy(s)), done)
        // The recorded values are code 1, flags 1 (IBinder.FLAG_ONEWAY, so no reply is read), then
        // an int 1 and the 3 from TelemetryData.
        assertEquals(listOf(1, 1, 1, 3), s.got)
        assertTrue(done.result.completed && done.result.result == null)
        assertEquals(listOf(1, done.result), log)
        // Completing the same TaskCompletion a second time throws
        // DuplicateTaskCompletionException.
        assertThrows(DuplicateTaskCompletionException::class.java) { send(client(4, TelemetryServiceProxy(s)), done) }
    }

    @Test fun telemetryIsRefusedUnlessConnectedToAService() {
        // Without a service, m 5 gives DeadObjectException, m 1 gives IllegalStateException asking
        // the caller to connect, and m 4 gives NullPointerException.
        assertThrows(DeadObjectException::class.java) { send(client(5, null)) }
        assertEquals("Not connected. Call connect() and wait for onConnected() to be called.", assertThrows(IllegalStateException::class.java) { send(client(1, null)) }.message)
        assertEquals("Client is connected but service is null", assertThrows(NullPointerException::class.java) { send(client(4, null)) }.message)
    }

    @Test fun listenerQueueIsDrainedInOrderWithItemsAddedWhileDraining() {
        val r = ConnectionTaskRunner()
        val task = TaskResult()
        val q = ArrayDeque<ExecutorListenerPair>()
        // The runner reads from q. The first listener adds a second listener and calls drainQueue
        // again while the outer drain is still running.
        r.source = q
        q += pair(1) {
            q += pair(3)
            r.drainQueue(task)
            log += 2
        }
        r.drainQueue(task)
        // The nested drainQueue returns without running listener 3, so 2 is logged first; the
        // outer loop then picks up 3, giving 1, task, 2, 3, task, and running is false afterwards.
        assertEquals(listOf(1, task, 2, 3, task), log)
        assertFalse(r.running)
        // A runner with no source has nothing to drain and is expected not to throw.
        ConnectionTaskRunner().drainQueue(task)
    }

    @Test fun loaderResultsAreForwardedToTheCallbacks() {
        val cb = object : LoaderManager.LoaderCallbacks<Any> {
            override fun onCreateLoader(id: Int, args: Bundle?) = throw Error()
            override fun onLoadFinished(l: Loader<Any>, d: Any) { log.addAll(listOf(l, d)) }
            override fun onLoaderReset(l: Loader<Any>) {}
            override fun toString() = "cb"
        }
        val loader = Loader<Any>(RuntimeEnvironment.getApplication())
        // When built with callbacks and a loader, onChanged passes the loader and the value to
        // onLoadFinished and sets running, and toString returns the callbacks' own text.
        val r = ConnectionTaskRunner(cb, loader)
        r.onChanged("d")
        assertEquals(listOf(loader, "d"), log)
        assertTrue(r.running)
        assertEquals("cb", r.toString())
    }
}
