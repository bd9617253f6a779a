/*
 * Second registration step, started by EmailCheckLoaderCallbacks once the email is free. An
 * AccountLoader submits the activity's account. The Result then leads either to showError with the
 * server's message or to onRegistrationSuccess, and a null result shows the generic registration
 * error. submitting is set when the loader is created, and it is cleared, with progress hidden,
 * after every result.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import kz.garravan.R;
import kz.garravan.domain.loader.AccountLoader;
import kz.garravan.domain.model.Result;

class RegistrationLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final RegistrationActivity activity;

	RegistrationLoaderCallbacks(RegistrationActivity activity) {
		this.activity = activity;
	}

	public void onRegistrationResult(Loader loader, Result result) {
		if (result != null) {
			if (!result.getSuccess()) {
				this.activity.showError(result.getMessage());
			} else {
				this.activity.onRegistrationSuccess();
			}
		} else {
			this.activity.showError(this.activity.getString(R.string.title_error_registration));
		}

		this.activity.submitting = false;
		this.activity.hideProgress();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		this.activity.submitting = true;
		this.activity.showProgress(R.string.progress_registration);
		return new AccountLoader(this.activity.getTwApplication(), this.activity.account);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		this.onRegistrationResult(loader, (Result) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		this.activity.hideProgress();
	}

}
