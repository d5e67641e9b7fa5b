package app.dispatch;

import app.tasks.ExecutorListenerPair;
import app.tasks.TaskBase;

/**
 * kind selects the job. Kind 4 hands the completed task argument to the listener of the pair target,
 * unless the listener is gone.
 */
public final class DispatchRunnable implements Runnable {
    private final Object target;
    private final Object argument;
    private final int kind;

    public DispatchRunnable(Object target, Object argument, int kind, boolean flag) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                ExecutorListenerPair pair = (ExecutorListenerPair) target;
                synchronized (pair.lock) {
                    if (pair.listener != null) {
                        pair.listener.onComplete((TaskBase) argument);
                    }
                }
                break;
            }
        }
    }
}
