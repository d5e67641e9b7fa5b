package shared;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs named tasks off the UI thread, and posts to it. Heavy tasks run one after another on one
 * shared thread; the others run on a pool.
 */
public final class TaskRunner {
    private static final ExecutorService heavyExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService lightExecutor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final String name, final Runnable task, boolean heavy) {
        (heavy ? heavyExecutor : lightExecutor).execute(() -> {
            Thread thread = Thread.currentThread();
            String threadName = thread.getName();
            // The worker carries the task's name while it runs.
            thread.setName(name);
            try {
                task.run();
            } finally {
                thread.setName(threadName);
            }
        });
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }
}
