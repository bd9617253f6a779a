/*
 * First step of registration, run through a loader. It checks the typed email with the server. A
 * successful result restarts loader 2 with the activity's registration callbacks; a failed one
 * marks the email field as taken; a null result shows a load error. The activity's loading flag is
 * set in onCreateLoader and cleared after any result.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import kz.garravan.R;
import kz.garravan.domain.loader.ServerResultLoader;
import kz.garravan.domain.model.Result;

class EmailCheckLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final RegistrationActivity activity;

	EmailCheckLoaderCallbacks(RegistrationActivity activity) {
		this.activity = activity;
	}

	public void onEmailChecked(Loader loader, Result result) {
		if (result != null) {
			if (result.getSuccess()) {
				// Progress is not hidden here because the registration loader goes on showing its
				// own.
				this.activity.getSupportLoaderManager().restartLoader(2, null, this.activity.registrationLoaderCallbacks);
			} else {
				this.activity.hideProgress();
				this.activity.emailField.setError(this.activity.getString(R.string.prompt_email_exists));
				this.activity.emailField.requestFocus();
			}
		} else {
			this.activity.hideProgress();
			this.activity.showLoadError();
		}

		this.activity.loading = false;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		this.activity.loading = true;
		this.activity.showProgress(R.string.progress_email_checking);
		return new ServerResultLoader(this.activity.getTwApplication(), this.activity.emailField.getText().toString());
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		this.onEmailChecked(loader, (Result) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		this.activity.hideProgress();
	}

}
