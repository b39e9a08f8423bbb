/*
 * One click listener serves four kinds of target, chosen by kind. Kind 0 runs a DialogConfig's
 * positive action, and kind 1 runs a ConfirmDialog's optional callback and then dismisses it. Kind
 * 2 shows a new q0_2 built from the button's context and then passes the click to the button's
 * stored listener, if any. Any other kind calls cancel on a q0_2 target.
 */
package app.network;

import android.view.View;

import dialog.ConfirmDialog;

import io.sentry.android.core.SentryUserFeedbackButton;
import io.sentry.android.core.q0_2;

public final class ClickHandler implements View.OnClickListener {
  public final int kind;
  public final Object target;

  public ClickHandler(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        ((DialogConfig) this.target).positiveListener.invoke();
        return;
      case 1:
        ConfirmDialog confirmDialog = (ConfirmDialog) this.target;
        ResultCallback callback = confirmDialog.callback;
        // The callback runs before dismiss, and a null callback just dismisses.
        if (callback != null) callback.invoke();
        confirmDialog.dismiss();
        return;
      case 2:
        SentryUserFeedbackButton sentryUserFeedbackButton = (SentryUserFeedbackButton) this.target;
        q0_2 feedbackDialog = new q0_2(sentryUserFeedbackButton.getContext());
        feedbackDialog.show();
        View.OnClickListener onClickListener = sentryUserFeedbackButton.a;
        if (onClickListener != null) {
          onClickListener.onClick(view);
          return;
        }
        return;
      default:
        ((q0_2) this.target).cancel();
        return;
    }
  }
}
