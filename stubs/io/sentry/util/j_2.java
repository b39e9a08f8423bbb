// Stand-in for the crash-reporting SDK's random source (io.sentry).
package io.sentry.util;

import java.security.SecureRandom;

public class j_2 {
    private static final j_2 INSTANCE = new j_2();
    private final SecureRandom random = new SecureRandom();

    public static j_2 a() {
        return INSTANCE;
    }

    public void b(byte[] bytes) {
        random.nextBytes(bytes);
    }
}
