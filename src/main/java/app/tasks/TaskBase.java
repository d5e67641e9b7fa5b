package app.tasks;

/** A task that completes once. */
public abstract class TaskBase {
}
