/*
 * Timer job that passes the ADID last stored in AppHelper.adId to AppHelper.pushAdidToH5 on each
 * run.
 */
package app.adjust;

import io.sentry.config.AppHelper;

import java.util.TimerTask;

public final class AdidTimerTask extends TimerTask {
    public AdidTimerTask() {
        super();
    }

    @Override
    public final void run() {
        String stored = AppHelper.adId;
        AppHelper.pushAdidToH5(stored);
    }
}
