/*
 * Builds its view in code: a vertical LinearLayout with the localized message above the localized
 * reload button. Clicks go to a ClickHandler built from this dialog and kind 1.
 * setCancelable(false) keeps back presses and outside taps from closing it, so it stays until
 * dismissed in code.
 */
package dialog;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.ClickHandler;
import app.network.ResultCallback;
import com.jalvenix.k1_browser.WebViewActivity;
import unnamed.LocalizedStrings;

/**
 * The refresh prompt: a message and one button, which runs the callback and closes the prompt.
 */
public final class ConfirmDialog extends Dialog {
    public final ResultCallback callback;

    public ConfirmDialog(WebViewActivity activity, ResultCallback callback) {
        super(activity);
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(LocalizedStrings.INSTANCE.get("page_need_refresh"));
        Button button = new Button(activity);
        button.setText(LocalizedStrings.INSTANCE.get("common_reload"));
        button.setOnClickListener(new ClickHandler(this, 1));
        layout.addView(message);
        layout.addView(button);
        setContentView(layout);
        setCancelable(false);
    }
}
