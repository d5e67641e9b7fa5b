// Stand-in for Play services' com.google.android.gms.tasks.DuplicateTaskCompletionException (Play services is not on the class path).
package com.google.android.gms.tasks;

import app.tasks.TaskResult;

/** Thrown when a task that has already completed is completed again. */
public final class DuplicateTaskCompletionException extends IllegalStateException {
    private DuplicateTaskCompletionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static IllegalStateException of(TaskResult task) {
        if (!task.completed) {
            return new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
        }
        Exception failure = task.exception;
        return new DuplicateTaskCompletionException("Complete with: " + (failure != null ? "failure" : "result " + task.result), failure);
    }
}
