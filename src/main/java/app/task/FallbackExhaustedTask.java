package app.task;

import app.network.Response;
import io.sentry.hints.j_2;

/**
 * Tells the global-config callback, on the main thread, that no domain answered: it gets a failed
 * response and stores nothing.
 */
public final class FallbackExhaustedTask implements Runnable {
    public final j_2 callback;
    public final int kind;

    public FallbackExhaustedTask(j_2 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        j_2.storeRemoteConfig(new Response(-1, null, false, null, null));
    }
}
