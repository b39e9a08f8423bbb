package app.network;

import app.compat.WebViewRef;

import app.task.TaskDispatcher;

import kotlin.Unit;

import function.Action;

public final class ResultCallback implements Action {
  public final NativeBridge host;

  public ResultCallback(NativeBridge nativeBridge) {
    this.host = nativeBridge;
  }

  /**
   * Posts the follow-up work to the UI thread only when the bridge has a load listener. It always
   * returns Unit.INSTANCE, whether or not anything was posted.
   */
  @Override
  public final Object invoke() {
    WebViewRef webViewRef = this.host.loadListener;
    if (webViewRef != null) {
      TaskDispatcher taskDispatcher = new TaskDispatcher(webViewRef, this.host, 6);
      this.host.activity.runOnUiThread(taskDispatcher);
    }
    return Unit.INSTANCE;
  }
}
