package app.network;

import app.compat.WebViewRef;

import app.task.TaskDispatcher;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ResultCallback implements Function0<Unit> {
  public final NativeBridge host;

  public ResultCallback(NativeBridge nativeBridge) {
    this.host = nativeBridge;
  }

  /**
   * Posts the follow-up work to the UI thread only when the bridge has a load listener. It always
   * returns Unit.INSTANCE, whether or not anything was posted.
   */
  @Override
  public final Unit invoke() {
    WebViewRef webViewRef = this.host.loadListener;
    if (webViewRef != null) {
      TaskDispatcher taskDispatcher = new TaskDispatcher(webViewRef, this.host, 6);
      this.host.activity.runOnUiThread(taskDispatcher);
    }
    return Unit.INSTANCE;
  }
}
