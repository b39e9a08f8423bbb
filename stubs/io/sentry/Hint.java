// Stand-in for the crash-reporting SDK's hint (io.sentry); g is the replay recording.
package io.sentry;

public class Hint {
    public Object g;
}
