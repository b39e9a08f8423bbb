/*
 * Lays out a progress indicator beside a localized loading hint in a LinearLayout with its default
 * horizontal orientation. Back presses and outside taps cannot close it, so the code that shows it
 * must dismiss it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.LocalizedStrings;

/** The wait dialog shown while Google sign-in runs. */
public final class SignInDialog extends Dialog {
    public SignInDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(LocalizedStrings.INSTANCE.get("loading_hint"));
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}
