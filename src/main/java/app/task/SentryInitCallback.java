/*
 * Listens for a Task to complete, then launches the client's sign-in intent through the activity,
 * so the result returns to that activity's onActivityResult under request code 1001. The task's
 * result is not read, so sign-in starts whatever the outcome.
 */
package app.task;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalvenix.k1_browser.WebViewActivity;

/** After the sign-out completes, starts the Google sign-in screen for request 1001. */
public final class SentryInitCallback implements OnCompleteListener<Void> {
    public final WebViewActivity activity;
    public final GoogleSignInClient client;
    public final int kind;

    public SentryInitCallback(WebViewActivity activity, GoogleSignInClient client, int kind) {
        this.activity = activity;
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        activity.startActivityForResult(client.getSignInIntent(), 1001);
    }
}
