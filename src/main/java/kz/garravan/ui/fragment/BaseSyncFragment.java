/*
 * Base fragment that receives sync service results through a SyncResultReceiver and routes them by
 * result code to success, failure or unauthorized handlers that subclasses fill in. The receiver
 * is created and linked in onCreate and unlinked in onDestroy. Loader outcomes are checked the
 * same way in handleLoaderState. Both paths can end in notifyHostUnauthorized, which asks the host
 * AccountActivity to handle the lost session at most once per fragment instance. Helpers drive the
 * host's progress dialog and show load-error toasts.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.TWApplication;
import kz.garravan.domain.loader.BaseSyncLoader;
import kz.garravan.service.ResultCallback;
import kz.garravan.service.SyncResultReceiver;
import kz.garravan.ui.activity.AccountActivity;
import kz.garravan.util.AppUtils;

public abstract class BaseSyncFragment extends Fragment implements ResultCallback {

    private static final String TAG = BaseSyncFragment.class.getSimpleName();

    protected SyncResultReceiver syncReceiver;

    @Override
    public void onResult(int resultCode, String action, Bundle data) {
        // Code 2 goes to the unauthorized path, 0 to success and 1 to failure. Any other code is
        // ignored.
        if (resultCode == 2) {
            onUnauthorized(action, data);
        } else if (resultCode == 0) {
            onSyncSuccess(action, data);
        } else if (resultCode == 1) {
            onSyncFailure(action, data);
        }
    }

    protected void handleLoaderState(Loader loader) {
        // The loader must be a BaseSyncLoader, or the cast throws. When both flags are set, only
        // the auth error is handled.
        if (((BaseSyncLoader) loader).getAuthError()) {
            notifyHostUnauthorized();
        } else if (((BaseSyncLoader) loader).getDataError()) {
            onLoaderDataError(loader);
        }
    }

    protected abstract void onSyncSuccess(String action, Bundle data);

    protected void onLoaderDataError(Loader loader) {

    }

    protected abstract void onSyncFailure(String action, Bundle data);

    protected void onUnauthorized(String action, Bundle data) {
        Log.d(TAG, "onResultUnautorized action:" + action);
        notifyHostUnauthorized();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncReceiver = new SyncResultReceiver(new Handler());
        syncReceiver.setListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the listener is cleared, results that arrive later have no fragment to call into.
        syncReceiver.setListener(null);
    }

    public TWApplication getTWApplication() {
        return ((TWApplication) getActivity().getApplicationContext());
    }

    /**
     * The cast is unchecked, so the host must be an AccountActivity. getActivity is null once the
     * fragment is detached, so the progress helpers need an attached fragment.
     */
    public AccountActivity getHostActivity() {
        return ((AccountActivity) getActivity());
    }

    public void showProgressDialog(int messageId) {
        getHostActivity().showProgress(messageId);
    }

    public void hideProgressDialog() {
        getHostActivity().hideProgress();
    }

    protected void notifyHostUnauthorized() {
        // finishRequested latches on the first call, so later auth errors from loaders or sync
        // results do not reach the activity again. The flag is set even if the activity is null at
        // that moment, and that call is then lost.
        if (!finishRequested) {
            finishRequested = true;
            AccountActivity activity = (AccountActivity) getActivity();
            if (activity != null) {
                activity.handleUnauthorized();
            }
        }
    }

    public void showLoadError() {
        Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
    }

    public void showLoadErrorIfOffline() {
        // The toast appears only when there is no network connection. Online failures show nothing
        // here.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Set once and never reset. Each new fragment instance starts at false.
     */
    private boolean finishRequested = false;
}
