// Stand-in for the Adjust SDK's activity handler (com.adjust.sdk).
package com.adjust.sdk;

public class ActivityHandler {
    // The SDK's deferred handler step; the stand-in has no work to run.
    public static void b(ActivityHandler handler) {
    }
}
