// Stand-in for a crash-reporting SDK hint marker (io.sentry).
package io.sentry.hints;

public interface i_2 {
}
