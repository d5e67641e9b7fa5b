/*
 * Holds a task's completion state, guarded by lock. completed flips once, and then listenerRunner
 * drains the queued listeners.
 */
package app.tasks;

public final class TaskResult extends TaskBase {
    public final Object lock = new Object();
    public Exception exception;
    public boolean completed;
    public Boolean result;
    public final ConnectionTaskRunner listenerRunner = new ConnectionTaskRunner();
}
