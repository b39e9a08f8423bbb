/*
 * Loader callbacks for SignInHubActivity. Creating a loader builds a zbc over every
 * GoogleApiClient that GoogleApiClient.getAllClients returns. When the load finishes, the
 * activity's result comes from SignInHubActivity.zba and zbb, and the activity then finishes.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

final class zbw implements LoaderManager.LoaderCallbacks {

    final SignInHubActivity zba;

    public zbw(SignInHubActivity activity, zbv anonymousClass1) {
        this.zba = activity;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        SignInHubActivity activity = this.zba;
        // The result is set before finish so it is in place when the activity closes; the loaded
        // data argument is not used.
        activity.setResult(SignInHubActivity.zba(activity), SignInHubActivity.zbb(activity));
        this.zba.finish();
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
