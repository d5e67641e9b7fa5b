/*
 * Shares one Scheduler, created with argument 1, as a process-wide default.
 */
package app.tasks;

import app.work.Scheduler;

public abstract class TaskDefaults {
    public static final Scheduler defaultScheduler = new Scheduler(1);
}
