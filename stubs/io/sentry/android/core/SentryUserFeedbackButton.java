// Stand-in for the crash-reporting SDK's feedback button (io.sentry); a is the extra click listener.
package io.sentry.android.core;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class SentryUserFeedbackButton extends Button {
    public static int b;
    public View.OnClickListener a;

    public SentryUserFeedbackButton(Context context) {
        super(context);
    }
}
