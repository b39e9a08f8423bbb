package tasks;

import app.adjust.AdidTimerTask;
import io.sentry.config.a_2;

import java.util.Timer;

/** Pushes the stored ADID to the page through an AdidTimerTask on the shared timer. */
public final class DeferredTask implements Runnable {
    public final int kind;

    public DeferredTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (a_2.timer == null) {
            a_2.timer = new Timer(true);
        }
        a_2.timer.schedule(new AdidTimerTask(), 0L);
    }
}
