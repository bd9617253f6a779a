/*
 * Shows a profile in a list, either for the signed-in user or for another user whose id comes in
 * the fragment arguments. onCreate picks the user and registers a content observer.
 * onActivityCreated starts loader 0, which reads the user's own profile with ProfileCacheLoader or
 * fetches another user's profile with ProfileUserLoader. Each result goes through deliverProfile
 * to the host's ProfileListener and the adapter, followed by a one-time fade-in of the list or the
 * empty view. Phone clicks go through the CALL_PHONE runtime permission flow, with the number held
 * in a field until the permission result arrives.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.loader.ProfileCacheLoader;
import kz.garravan.domain.loader.ProfileUserLoader;
import kz.garravan.domain.model.Profile;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.ui.activity.AccountActivity;
import kz.garravan.ui.adapter.ProfileAdapter;
import kz.garravan.ui.view.ProfileAboutCallbacks;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class ProfileFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks<Profile>, ProfileAboutCallbacks {

	public static final String TAG = ProfileFragment.class.getSimpleName();
	
	/**
	 * Id of the profile's owner; it is the signed-in user unless the arguments carry a different
	 * user_id.
	 */
	long userId;
	/**
	 * True while a fade-in runs; ProfileFadeInListener and ProfileEmptyFadeInListener set and
	 * clear it.
	 */
	boolean animating;
	/**
	 * Decides which loader type is used and whether the content observer may restart the loader.
	 */
	boolean isCurrentUser = true;
	private RecyclerView profileList;
	private ProfileAdapter adapter;
	private View emptyView;
	private View progressBar;
	/**
	 * Set by the first fade-in, so later deliveries switch views without animating again.
	 */
	private boolean animationStarted;
	/**
	 * Shared no-op listener used before attach and after detach, so deliverProfile can call
	 * callbacks without a null check.
	 */
	protected static ProfileListener emptyListener = new NullProfileListener();
    private ProfileListener callbacks = emptyListener;
    /**
     * Number from the last phone click, kept so it can be dialled once the permission result
     * arrives.
     */
    private String phoneNumber;
    /**
     * Registered in onCreate and unregistered in onDetach, so it only receives changes while
     * attached.
     */
    private final ContentObserver profileObserver = new ProfileContentObserver(this, new Handler());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
		this.setHasOptionsMenu(true);
		long currentUserId = AccountHelper.getUserId(getActivity());
		// Without arguments, or without a user_id key, the signed-in user's id is used.
		userId = getArguments() != null ? getArguments().getLong("user_id", currentUserId) : currentUserId;
		isCurrentUser = userId == currentUserId;
		Log.d(TAG, "User= " + userId + " is current = " + isCurrentUser);
		// Register for any data change.
		getActivity().getContentResolver().registerContentObserver(
				ProfilesContract.profileUri(String.valueOf(userId)), true, profileObserver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated savedInstanceState=" + savedInstanceState);
		
		// Start out with a progress indicator.
		showProgress();
		
		// Another user's profile always goes to ProfileUserLoader, so no cache freshness check is
		// needed here.
		if (!isCurrentUser) {
			// Toggle loading state and initialize loader for other user
			showProgress();
            getLoaderManager().initLoader(0, null, this);
        } else { // Intitalize loader for own profile
            // The server path is used only when the saved loaded_profile timestamp has expired and
            // a network is connected; otherwise the cache flag is passed.
            boolean loadFromServer = AppPreferences.isTimestampExpired(getActivity(), "loaded_profile")
            		&& AppUtils.isNetworkConnected(getActivity());
            if (loadFromServer) {
                getLoaderManager().initLoader(0, null, this);
            } else {
                // onCreateLoader checks only whether the from_cashe key is present, not what value
                // it holds.
                Bundle args = new Bundle();
                args.putBoolean("from_cashe", true);
                getLoaderManager().initLoader(0, args, this);
            }
        }
		
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d(TAG, "onAttach");
		// Fails fast when the host activity cannot receive profile changes.
		if (!(getActivity() instanceof ProfileListener)) {
			throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callbacks = (ProfileListener) getActivity();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader " + id);
		// Example: args holding from_cashe as either true or false give fromCache true; null args
		// give false.
		boolean fromCache = args != null ? args.containsKey("from_cashe") : false;
        // Both loaders use id 0, so restarts from the observer or the menu replace the current
        // loader.
        return isCurrentUser ? new ProfileCacheLoader(getActivity(), fromCache) : new ProfileUserLoader(getActivity(), userId);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		profileList = (RecyclerView) view.findViewById(R.id.profile_list);
		profileList.setHasFixedSize(true);
        LinearLayoutManager viewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        profileList.setLayoutManager(viewLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        profileList.setItemAnimator(animator);
		emptyView = view.findViewById(R.id.profile_empty);
		progressBar = view.findViewById(R.id.progress_bar);
		adapter = new ProfileAdapter(getActivity());
		profileList.setAdapter(adapter);
        adapter.setCallbacks(this);
        // Item animations are on only for a fresh start, not when the view is restored from saved
        // state.
        adapter.setAnimationsEnabled(savedInstanceState == null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        // These debug entries, ids 110 to 112, are added hidden, so they do not appear in the
        // menu.
        menu.add(Menu.NONE, 110, Menu.NONE, "Clear Profile").setVisible(false);
        menu.add(Menu.NONE, 111, Menu.NONE, "Test Unauthorized").setVisible(false);
        menu.add(Menu.NONE, 112, Menu.NONE, "Notify Changed").setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 110:
			getActivity().getContentResolver().delete(ProfilesContract.profileUriForUser(Long.valueOf(userId)), null, null);
			break;
		case 111:
			// The cast fails unless the host is an AccountActivity; its unauthorized handler is
			// then called ten times in a row.
			AccountActivity activity = (AccountActivity) getActivity();
			for (int i = 0; i < 10; i++) {
				activity.handleUnauthorized();
			}
			break;
		case 112:
			// Restarting with null args makes the current user's ProfileCacheLoader run with
			// fromCache false.
			getLoaderManager().restartLoader(0, null, this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.f_profile, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Loader results that arrive later go to the no-op listener instead of the detached
		// activity.
		callbacks = emptyListener;
        // Unregister from receiving sync updates for other people's profiles.
        getActivity().getContentResolver().
                unregisterContentObserver(profileObserver);
	}

	@Override
	public void onLoadFinished(Loader loader, Profile data) {
		deliverProfile(loader, data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}
	
	public void deliverProfile(Loader loader, Profile profile) {
		Log.d(TAG, "onLoadFinished " + profile);
	    // The base class handles the loader state first; then the host is told, the adapter gets
	    // the profile, and the menu is rebuilt, in that order.
	    handleLoaderState(loader);
	    callbacks.onProfileChanged(profile);
	    adapter.setProfile(profile);
	    getActivity().supportInvalidateOptionsMenu();
	    // A null profile shows the empty view instead of the list.
	    if (profile != null) {
	        showList();
	    } else {
	        showEmpty();
	    }
	}
	
	// Toggle visibility of list or no-results
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        profileList.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void showList() {
        progressBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        profileList.setVisibility(View.VISIBLE);
        // Skipped while a fade-in is running or after one has already started, so the list fades
        // in at most once per fragment instance.
        if (!animationStarted && !animating) {
            // Only animate once
            animationStarted = true;
            // Fade in the list view from invisible.
            ViewCompat.setAlpha(profileList, 0f);
            ViewPropertyAnimatorCompat fadeIn = ViewCompat.animate(profileList);
            fadeIn.alpha(1f);
            // Duration is the platform's medium animation time.
            fadeIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            fadeIn.setListener(new ProfileFadeInListener(this));
            fadeIn.start();
        }
    }

    private void showEmpty() {
        progressBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        profileList.setVisibility(View.INVISIBLE);
        // Shares the animationStarted guard with showList, so only the first view shown, the list
        // or the empty view, fades in.
        if (!animationStarted && !animating) {
            // Only animate once
            animationStarted = true;
            // Fade in the empty view from invisible.
            ViewCompat.setAlpha(emptyView, 0f);
            ViewPropertyAnimatorCompat fadeIn = ViewCompat.animate(emptyView);
            fadeIn.alpha(1f);
            fadeIn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            fadeIn.setListener(new ProfileEmptyFadeInListener(this));
            fadeIn.start();
        }
    }

	@Override
	public void onEmailClick(String email) {
		IntentNavigator.sendEmail(getContext(), email);
	}

	@Override
	public void onPhoneClick(String number) {
		phoneNumber = number;
		// Dials straight away when CALL_PHONE is already granted; otherwise the request flow
		// starts and the saved number is used later.
		if (ContextCompat.checkSelfPermission(getContext(),
	    		Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	    	requestCallPermission();
        } else {
            IntentNavigator.dialPhone(getContext(), phoneNumber);
        }
	}
	
    private void requestCallPermission() {
        // Should we show an explanation?
        if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
        	// When a rationale should be shown, the request waits until the user taps the Snackbar
        	// action, which asks with the same request code 2.
        	Snackbar.make(getView(), R.string.permission_phone_rationale,
					Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new CallPhonePermissionClickListener(this)).show();

        } else {
            // Request the permission. The result will be received in onRequestPermissionResult().
        	requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
        }
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
		 if (requestCode == 2) {
			// Only a single granted result dials the saved number; a denial or an empty result
			// array, which the platform returns for an interrupted request, shows a Snackbar.
			if (grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IntentNavigator.dialPhone(getContext(), phoneNumber);
            } else {
            	Snackbar.make(getView(), R.string.permission_phone_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
		 } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}
	
	/**
	 * Sync results are not used by this screen.
	 */
	@Override
	protected void onSyncSuccess(String action, Bundle resultData) {}

	@Override
	protected void onSyncFailure(String action, Bundle resultData) {}

	@Override
	public void onVkClick(String url) {
		IntentNavigator.openVkProfile(getContext(), url);	
	}

	@Override
	public void onFacebookClick(String url) {
		IntentNavigator.openFacebookProfile(getContext(), url);
	}
	
	@Override
    protected void onLoaderDataError(Loader loader) {
        super.onLoaderDataError(loader);
        // Shows the load error after the base class has handled the loader error.
        showLoadError();
    }
}
