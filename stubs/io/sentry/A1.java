// Stand-in for the crash-reporting SDK's propagation context holder (io.sentry); s is the
// (trace id, span id) pair.
package io.sentry;

import kotlin.Pair;

public class A1 {
    public Pair<Object, Object> s;
}
