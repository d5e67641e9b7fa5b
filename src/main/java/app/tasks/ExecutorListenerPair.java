/*
 * Pairs a listener with the executor it must run on, plus a lock that drainQueue briefly acquires
 * before dispatching.
 */
package app.tasks;

import app.callbacks.FragmentLoaderHelper;

import java.util.concurrent.Executor;

public final class ExecutorListenerPair {
    public final Executor executor;
    public final FragmentLoaderHelper listener;
    public final Object lock = new Object();

    public ExecutorListenerPair(Executor executor, FragmentLoaderHelper listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
