package tasks;

import app.adjust.AdidTimerTask;
import io.sentry.config.AppHelper;

import java.util.Timer;

/** Pushes the stored ADID to the page through an AdidTimerTask on the shared timer. */
public final class DeferredTask implements Runnable {
    public final int kind;

    public DeferredTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (AppHelper.timer == null) {
            AppHelper.timer = new Timer(true);
        }
        AppHelper.timer.schedule(new AdidTimerTask(), 0L);
    }
}
