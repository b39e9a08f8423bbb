package app.adjust;

import io.sentry.config.a_2;

import java.util.TimerTask;

public final class AdidTimerTask extends TimerTask {
    public AdidTimerTask() {
        super();
    }

    @Override
    public final void run() {
        // Read at fire time, so each run passes the latest ADID stored by AdidListener.
        String stored = a_2.adId;
        a_2.pushAdidToH5(stored);
    }
}
