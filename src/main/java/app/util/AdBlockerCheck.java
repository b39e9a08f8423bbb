package app.util;

import java.net.InetAddress;

import io.sentry.config.AppHelper;

// Treats the Mixpanel host resolving to a loopback or any-local address as an active ad blocker
public final class AdBlockerCheck implements Runnable {

    @Override
    public final void run() {
        // Any lookup failure, including having no network, is swallowed and leaves the flag
        // unchanged.
        try {
            InetAddress address = InetAddress.getByName("api.mixpanel.com");
            AppHelper.initialized = address.isLoopbackAddress() || address.isAnyLocalAddress();
            if (AppHelper.initialized) {
                AppHelper.logWarn("MixpanelAPI.Message", "AdBlocker is enabled. Won't be able to use Mixpanel services.");
            }
        } catch (Exception e) {
        }
    }
}
