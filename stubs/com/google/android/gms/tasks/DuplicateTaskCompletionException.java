// Stand-in for Play services' DuplicateTaskCompletionException (Play services is not on the class path).
package com.google.android.gms.tasks;

import app.tasks.TaskResult;

/** Thrown when a task is completed a second time. */
public final class DuplicateTaskCompletionException extends IllegalStateException {
    private DuplicateTaskCompletionException(Throwable cause) {
        super(cause);
    }

    public static IllegalStateException of(TaskResult task) {
        return new DuplicateTaskCompletionException(task.exception);
    }
}
