// Stand-in for the crash-reporting SDK's feedback dialog (io.sentry).
package io.sentry.android.core;

import android.app.Dialog;
import android.content.Context;

public class q0_2 extends Dialog {
    public q0_2(Context context) {
        super(context);
    }
}
