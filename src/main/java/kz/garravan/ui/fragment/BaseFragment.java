/*
 * Base fragment whose host activity must implement LoginCallbacks. onAttach takes the activity as
 * the listener, and onDetach swaps a stub back in so later calls don't reach a detached activity.
 * It also stores a server token, hides the soft keyboard, and restarts loader 0 with profile
 * loader callbacks when reloadData is called. Subclasses implement onProfileLoaded to receive a
 * user id and display name.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private String serverToken;
    /**
     * Stub used while detached; it is kept in its own field so onDetach can restore it.
     */
    private LoginCallbacks defaultCallbacks = new LoginCallbacksStub(this);
    protected LoginCallbacks callbacks = defaultCallbacks;
    private LoaderManager.LoaderCallbacks loaderCallbacks = new ProfileLoaderCallbacks(this);

    public void hideKeyboard() {
        // The keyboard is hidden only when some view in the activity has focus, because the window
        // token comes from that view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected abstract void onProfileLoaded(long userId, String displayName);

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void reloadData() {
        // restartLoader replaces any existing loader with id 0 and starts a new one, so each call
        // triggers a fresh load.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            callbacks = (LoginCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = defaultCallbacks;
    }


}
