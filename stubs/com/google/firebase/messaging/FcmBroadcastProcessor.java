// Stand-in for the Firebase messaging SDK's broadcast processor (com.google.firebase.messaging).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FcmBroadcastProcessor {
    // Both continuations hand on the finished task's result.
    public static Object c(Task<?> task) {
        return task.getResult();
    }

    public static Object d(Task<?> task) {
        return task.getResult();
    }
}
