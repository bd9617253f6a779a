/*
 * ListFragment version of the sync base fragment. It owns a SyncResultReceiver, linked to this
 * fragment in onCreate and unlinked in onDestroy, and it turns result codes 0, 1 and 2 into
 * success, failure and unauthorized calls for subclasses. Loader state goes through
 * handleLoaderState: an auth error reaches the host AccountActivity, and a data error reaches the
 * onLoaderDataError hook, which subclasses may override. Helpers reach the host's progress dialog
 * and show a load-error toast.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.loader.BaseSyncLoader;
import kz.garravan.service.ResultCallback;
import kz.garravan.service.SyncResultReceiver;
import kz.garravan.ui.activity.AccountActivity;
import kz.garravan.util.AppUtils;

public abstract class BaseSyncListFragment extends ListFragment implements ResultCallback {

    private static final String TAG = BaseSyncListFragment.class.getSimpleName();

    protected SyncResultReceiver syncReceiver;

    @Override
    public void onResult(int resultCode, String action, Bundle data) {
        // Any code other than 0, 1 and 2 produces no call.
        if (resultCode == 2) {
            onUnauthorized(action, data);
        } else if (resultCode == 0) {
            onSyncSuccess(action, data);
        } else if (resultCode == 1) {
            onSyncFailure(action, data);
        }
    }

    protected void handleLoaderState(Loader loader) {
        // The cast assumes a BaseSyncLoader. When both flags are set, only the auth path runs.
        if (((BaseSyncLoader) loader).getAuthError()) {
            notifyHostUnauthorized();
        } else if (((BaseSyncLoader) loader).getDataError()) {
            onLoaderDataError(loader);
        }
    }

    protected abstract void onSyncSuccess(String action, Bundle data);

    /**
     * Empty by default, so data errors from loaders are silently ignored unless a subclass
     * overrides this.
     */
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
        // Unlinking the listener stops later results from reaching a destroyed fragment.
        syncReceiver.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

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
        // Forwards on every call, with no once-only flag, so repeated auth errors each reach the
        // activity. A detached fragment skips the call.
        AccountActivity activity = (AccountActivity) getActivity();
        if (activity != null) {
            activity.handleUnauthorized();
        }
    }

    public void showLoadError() {
        Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
    }

    public void showLoadErrorIfOffline() {
        // Delegates to showLoadError, but only when no network is connected.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            showLoadError();
        }

    }
}
