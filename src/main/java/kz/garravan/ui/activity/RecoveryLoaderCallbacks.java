/*
 * Runs the password recovery request for RecoveryPasswordActivity. onCreateLoader sets
 * requestPending, shows progress and builds a StringActionLoader from the email text. The Boolean
 * the loader delivers then hides progress, clears the pending flag and picks a toast.
 * requestPending is what makes RecoveryClickListener ignore taps while the request runs.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.loader.StringActionLoader;

class RecoveryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final RecoveryPasswordActivity activity;

	RecoveryLoaderCallbacks(RecoveryPasswordActivity activity) {
		this.activity = activity;
	}

	/**
	 * Success closes the screen, while failure keeps it open for another try.
	 */
	public void onRecoverResult(Loader loader, Boolean success) {
		this.activity.hideProgress();
		this.activity.requestPending = false;
		// success must be non-null, since unboxing a null result throws NullPointerException.
		if (success.booleanValue()) {
			Toast.makeText(this.activity, R.string.recovery_success, Toast.LENGTH_SHORT).show();
			this.activity.finish();
		} else {
			Toast.makeText(this.activity, R.string.http_load_error, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		this.activity.requestPending = true;
		this.activity.showProgress(R.string.progress_recovery);
		return new StringActionLoader(this.activity.getTwApplication(), this.activity.emailField.getText().toString());
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		this.onRecoverResult(loader, (Boolean) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		this.activity.hideProgress();
	}

}
