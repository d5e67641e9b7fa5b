package app.work;

/** A task scheduler; kind selects where it runs. */
public final class Scheduler {
    public final int kind;

    public Scheduler(int kind) {
        this.kind = kind;
    }
}
