// Stand-in for the crash-reporting SDK's named replay task (io.sentry); a is the task name.
package io.sentry.android.replay.util;

public class h_2 implements Runnable {
    public final String a;
    private final Runnable task;

    public h_2(String name, Runnable task) {
        this.a = name;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
