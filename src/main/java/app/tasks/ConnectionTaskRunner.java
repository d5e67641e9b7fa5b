/*
 * Plays one of three roles, chosen by constructor and recorded in kind. Kind 0 is a listener queue
 * that TaskResult uses to run completion listeners. Kind 1 forwards Loader changes to
 * LoaderCallbacks. Kind 2 holds a dispatch source and features. drainQueue lets one caller at a
 * time poll ExecutorListenerPair entries from the deque in source and hand each one to its
 * executor; running is guarded by payload. sendTelemetryData makes a one-way binder call with
 * TelemetryData, then completes the TaskResult and drains its listeners.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import com.facebook.common.internal.Preconditions;
import androidx.loader.content.Loader;
import app.dispatch.DispatchRunnable;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import app.telemetry.TelemetryClient;
import app.telemetry.TelemetryServiceProxy;
import app.compat.DispatchWrapper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.common.BaseProxy;
import com.google.android.gms.tasks.DuplicateTaskCompletionException;

import java.util.ArrayDeque;

public final class ConnectionTaskRunner implements Observer {
    public Object source;
    public final Object payload;
    public boolean running;
    public final int kind;

    public ConnectionTaskRunner() {
        this.kind = 0;
        payload = new Object();
    }

    public void sendTelemetryData(Api.Client client, TaskCompletion completion) {
        try {
            // source must be a DispatchWrapper whose obj is another DispatchWrapper; the inner
            // wrapper's obj supplies the TelemetryData.
            DispatchWrapper factory = (DispatchWrapper) ((DispatchWrapper) source).obj;
            factory.getClass();
            BaseGmsClient baseClient = (TelemetryClient) client;
            IInterface service;
            // Under the client's lock, state 5 raises DeadObjectException and a disconnected
            // client raises IllegalStateException. Both are rethrown unchanged through
            // sneakyThrow.
            synchronized (baseClient.f) {
                if (baseClient.m == 5) {
                    throw new DeadObjectException();
                }

                if (!baseClient.k()) {
                    throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
                }

                service = baseClient.j;
                Preconditions.checkNotNull(service, "Client is connected but service is null");
            }

            BaseProxy proxy = (TelemetryServiceProxy) service;
            Parcelable dataParcelable = (TelemetryData) factory.obj;
            Parcel _data = Parcel.obtain();
            _data.writeInterfaceToken(proxy.f_2);
            // Parcelable convention: a leading 0 marks a null payload, and a leading 1 is followed
            // by the written object.
            if (dataParcelable == null) {
                _data.writeInt(0);
            } else {
                _data.writeInt(1);
                dataParcelable.writeToParcel(_data, 0);
            }

            try {
                Parcel parcel = null;
                // Transaction code 1 is sent with flag 1 (FLAG_ONEWAY) and no reply parcel, so the
                // call does not wait for a result. The request parcel is recycled whether or not
                // transact throws.
                proxy.e.transact(1, _data, parcel, 1);
            } finally {
                _data.recycle();
            }

            TaskResult taskResult = completion.result;
            synchronized (taskResult.lock) {
                // A task completes only once. A second completion throws
                // DuplicateTaskCompletionException, and the listeners are not drained again.
                if (!taskResult.completed) {
                    taskResult.completed = true;
                    taskResult.result = null;
                } else {
                    throw DuplicateTaskCompletionException.of(taskResult);
                }
            }

            taskResult.listenerRunner.drainQueue(taskResult);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ConnectionTaskRunner(DispatchWrapper source, Feature[] payload, boolean z) {
        kind = 2;
        this.source = source;
        this.payload = payload;
        this.running = payload != null && z;
    }

    public ConnectionTaskRunner(LoaderCallbacks source, Loader payload) {
        kind = 1;
        this.running = false;
        this.payload = payload;
        this.source = source;
    }

    public void drainQueue(TaskBase task) {
        synchronized (payload) {
            // Only one caller enters the loop at a time. Other callers return at once, and their
            // queued entries are polled by the drain already running.
            if ((ArrayDeque) source != null && !running) {
                running = true;
            } else {
                return;
            }
        }

        do {
            ExecutorListenerPair pair;
            synchronized (payload) {
                pair = (ExecutorListenerPair) ((ArrayDeque) source).poll();
                if (pair == null) {
                    // running is reset under the same lock that guards polling, so a later
                    // drainQueue call can start a new drain.
                    running = false;
                    return;
                }
            }

            // Waits until no one else holds the pair's lock before dispatching
            synchronized (pair.lock) {
            }
            // Each listener is dispatched on its own executor as a DispatchRunnable with code 4,
            // and the loop then polls again.
            pair.executor.execute(new DispatchRunnable(pair, task, 4, false));
        } while(true);
    }

    @Override
    public void onChanged(Object obj) {
        ((LoaderCallbacks) source).onLoadFinished((Loader) payload, obj);
        running = true;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: return ((LoaderCallbacks) source).toString();
            default: return super.toString();
        }
    }

    // Rethrows checked exceptions (such as remote call failures) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
