// Stand-in for the crash-reporting SDK's lazy evaluator (io.sentry); a() evaluates once.
package io.sentry.util;

public class e_2 {
    private final d_2 evaluator;
    private Object value;
    private boolean done;

    public e_2(d_2 evaluator) {
        this.evaluator = evaluator;
    }

    public synchronized Object a() {
        if (!done) {
            value = evaluator.f();
            done = true;
        }
        return value;
    }
}
