package app.tasks;

/** The producer side of a TaskResult. */
public final class TaskCompletion {
    public final TaskResult result = new TaskResult();
}
