package app.work;

/** Holds the kind of the default scheduler (TaskDefaults); nothing runs on it here. */
public final class Scheduler {
    public final int kind;

    public Scheduler(int kind) {
        this.kind = kind;
    }
}
