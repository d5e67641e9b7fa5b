package app.dispatch;

import app.tasks.ExecutorListenerPair;
import app.tasks.TaskBase;

/**
 * kind selects the job. Kind 4 hands the completed task b to the listener of the pair a, unless the
 * listener is gone.
 */
public final class DispatchRunnable implements Runnable {
    private final Object a;
    private final Object b;
    private final int kind;

    public DispatchRunnable(Object a, Object b, int kind, boolean flag) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                ExecutorListenerPair pair = (ExecutorListenerPair) a;
                synchronized (pair.lock) {
                    if (pair.listener != null) {
                        pair.listener.onComplete((TaskBase) b);
                    }
                }
                break;
            }
        }
    }
}
