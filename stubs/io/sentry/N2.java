// Stand-in for the crash-reporting SDK's empty value holder (io.sentry).
package io.sentry;

public class N2 {
    public static N2 empty() {
        return new N2();
    }
}
