// Stand-in for the crash-reporting SDK's hex helper (io.sentry); a writes value as 16 hex digits.
package io.sentry.util;

public final class m_2 {
    public static void a(char[] dest, long value) {
        for (int i = 15; i >= 0; i--) {
            dest[i] = Character.forDigit((int) (value & 0xf), 16);
            value >>>= 4;
        }
    }
}
