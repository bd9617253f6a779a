/*
 * Shows companions' tracked positions as map markers and in a horizontal list inside a bottom
 * sheet, with floating buttons to start tracking and to centre the map. The lifecycle drives the
 * setup. onAttach builds the location client, onViewCreated binds the views and inserts the map
 * fragment, and onResume gets the map, sets the buttons, connects the client and posts the refresh
 * runnable. onPause undoes the runnable and the connection. Loader results pass through
 * handleLoadFinished into the adapter and syncCompanionMarkers, which keep the companion list and
 * both marker maps in step. Subclasses supply the tracking state, how tracking starts, list
 * loading, the main points and what to do with a ready location.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Tracking;
import kz.garravan.ui.adapter.TrackingAdapter;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.CircleTransform;
import kz.garravan.util.IntentNavigator;
import kz.garravan.util.TrackingController;
import kz.garravan.util.ViewAnimations;

public abstract class BaseTrackingFragment extends BaseSyncFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

    static final String TAG = BaseTrackingFragment.class.getSimpleName();

    /**
     * Tracking state the buttons currently show; refreshTrackingUI compares it with
     * isTrackingEnabled() to choose between showing and hiding the tracking controls.
     */
    private boolean mTracking;
    /**
     * Starts true only when the arguments contain "tracking_immediately"; it gates the play and
     * stop buttons and the send-location menu item.
     */
    boolean mCanTracking;

    /**
     * Translation that hides the sheet: the sheet height plus the toolbar shadow height, so the
     * shadow is pushed off screen as well.
     */
    private float mBottomSheetHeight;
    private int mAnimDuration;

    boolean mVisible;
    /**
     * While true, showBottomSheet and hideBottomSheet do nothing and isOverlayShown reports true.
     */
    boolean mLocked;

    String mMyPhoto;

    ProgressBar mListProgressBar;

    private SupportMapFragment mMapFragment;
    GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fused location read in onConnected; it stays null until the client connects with
     * permission and a fix exists.
     */
    private Location mLastLocation;

    long mMyUserId;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment; the
     * refresh runnable runs there.
     */
    Handler mHandler = new Handler();
    /**
     * Non-null exactly while a refresh runnable is posted, which makes postRunnableIfNeeded and
     * removeRunnableIfNeeded safe to call repeatedly.
     */
    Runnable mPostRunnable;
    boolean mAutoRefresh = true;
    /**
     * Set when animateToMarker or animateToPoints starts an animation and cleared by
     * onCameraChange; while it is set, further animate requests are dropped.
     */
    private boolean mCameraAnimating = false;
    /**
     * Set when permission for request 102 was granted but no last location was known yet, so
     * onConnected delivers the location later.
     */
    private boolean mPendingLocationMove = false;

    IconGenerator mIconGenerator;
    Snackbar mSnackbar;

    private ProgressBar mProgressBar;
    View mContentView;
    /**
     * While non-null, createMyLocationMarker starts no second task.
     */
    CreateMyMarkerTask mCreateMyMarkerTask;

    private View mBottomSheet;

    View mOverlay;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mEmptyView;
    TrackingAdapter mAdapter;

    FloatingActionButton mPlayButton;
    FloatingActionButton mStopButton;
    FloatingActionButton mMyLocationButton;


    /**
     * Marker the camera keeps centred on; any user-driven camera change clears it.
     */
    Marker mFollowMarker;

    /**
     * Markers keyed by user id; the user's own marker is stored here under mMyUserId beside the
     * companions.
     */
    Map<Long, Marker> mCompanionMarkerMap = new HashMap<>();
    /**
     * Reverse lookup from marker to tracking, used to open a profile from an info window click.
     */
    Map<Marker, kz.garravan.domain.model.Tracking> mMarkerTrackingMap = new HashMap<>();
    /**
     * Companions currently on the map, matched against each load by user id.
     */
    private List mCompanionTrackingList = new ArrayList<>();

    /**
     * False until the first non-null load, which fits the camera to every object; later loads only
     * follow mFollowMarker.
     */
    private boolean mInitialized = false;

    /**
     * When false, the next onCameraChange is treated as programmatic and the flag resets to true.
     */
    boolean mNextCameraChangeByUser;

    GoogleMap.CancelableCallback mCameraCallback = new CameraAnimationCallback(this);


    private Snackbar.Callback mSnackbarCallback = new SnackbarDismissCallback(this);



    /**
     * Fits the camera to the subclass points, the user's map location when tracking is enabled,
     * and every companion; for example, two companions plus the own location give three points and
     * a bounds animation with 200 px padding. Nothing happens while another camera animation is in
     * progress.
     */
    final void moveToAllObjects() {
        Log.d(TAG, "moveToAllObjects");

        List points = new ArrayList<>();
        points.addAll(getTrackingPoints());
        Log.d(TAG, "moveToAllObjects points = " + points.size());
        if (isTrackingEnabled() && mMap.getMyLocation() != null) {
            Location location = mMap.getMyLocation();
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        for (kz.garravan.domain.model.Tracking tracking : (List<kz.garravan.domain.model.Tracking>) mCompanionTrackingList) {
            points.add(new LatLng(tracking.getLat(), tracking.getLng()));
        }

        animateToPoints(points);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The adapter already exists here because onCreate builds it.
        mAdapter.setListener(new TrackingListener(this));
    }

    @Override
    protected void onSyncSuccess(String taskName, Bundle bundle) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIconGenerator = new IconGenerator(context);
        setHasOptionsMenu(true);
        // The client is built here so that onResume can connect it and onPause can disconnect it.
        buildGoogleApiClient(context);
        mMyUserId = AccountHelper.getUserId(context);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any camera change ends the animation flag, so the next animateTo call is accepted again.
        mCameraAnimating = false;
        if (mNextCameraChangeByUser) {
            Log.d(TAG, "onCameraChange user");
            // A user gesture stops following; the toast appears only once because the follow
            // marker is cleared.
            if (mFollowMarker != null) {
                mFollowMarker = null;
                Toast.makeText(getActivity(), R.string.following_cancel, Toast.LENGTH_SHORT).show();
            }
        } else {
            // This change was the programmatic one; resetting the flag makes the following change
            // count as the user's.
            mNextCameraChangeByUser = true;
            Log.d(TAG, "onCameraChange by program");
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine location permission the last location is not read and a pending move stays
        // pending.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        Log.d(TAG, "onConnected mLastLocation=" + mLastLocation);
        // Delivers a send-location request that was waiting for a location; the flag is cleared
        // first so it fires only once.
        if (mPendingLocationMove && mLastLocation != null) {
            mPendingLocationMove = false;
            onLocationReady(mLastLocation);
        }

    }

    @Override
    protected void onSyncFailure(String taskName, Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended " + i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Null arguments give false for both mVisible and mCanTracking.
        mVisible = getArguments() != null && getArguments().containsKey("tracking_immediately");
        mCanTracking = mVisible;

        mAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mMapFragment = SupportMapFragment.newInstance();
        mAdapter = new TrackingAdapter(getActivity(), new ArrayList<kz.garravan.domain.model.Tracking>());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The auto-refresh preference defaults to true when it is absent; the listener registered
        // below is removed in onDestroy.
        mAutoRefresh = sp.getBoolean("tracking_auto_refresh", true);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    protected void initMapLayout() {

        Log.d(TAG, "initMapLayout");

        // Jumps without animation to the subclass points, so the first frame is already placed.
        moveMainObject(false);
        mMap.setOnCameraChangeListener(this);

        LoaderManager lm = getLoaderManager();
        // Loader 101 delivers the tracking list to this fragment's callbacks, and loader 102 uses
        // the photo loader callbacks.
        lm.initLoader(101, null, this);
        lm.initLoader(102, null, mMyPhotoLoaderCallbacks);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader");

        // Shows the main spinner only when the list spinner is not already visible, so two
        // spinners never run together.
        if (mListProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_route_tracking, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.f_tracking, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Periodic refresh stops first; any throwable from unregistering the listener or
        // destroying loader 0 is swallowed so teardown still finishes.
        removeRunnableIfNeeded();
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            sp.unregisterOnSharedPreferenceChangeListener(this);
            getLoaderManager().destroyLoader(0);
        } catch (Throwable t) {
            //ignore
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Markers with no tracking entry do not react to info window clicks.
        if (mMarkerTrackingMap.containsKey(marker)) {
            kz.garravan.domain.model.Tracking tracking = mMarkerTrackingMap.get(marker);
            IntentNavigator.openTrackingProfile(getActivity(), tracking);
        }

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's data is treated as a raw List of trackings.
        handleLoadFinished(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(TAG, "onLoaderReset");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d(TAG, "onMyLocationChange location=" + location);
        // The own marker is looked up under the user's id in the same map as the companions.
        Marker marker = mCompanionMarkerMap.get(mMyUserId);
        if (marker != null) {
            marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));

            // The camera follows only when the own marker is the followed one.
            if (mFollowMarker == marker) {
                animateToMarker(mFollowMarker, mCameraCallback);
            }

        } else {
            // No own marker yet, so a creation task is started, subject to the guards in
            // createMyLocationMarker.
            createMyLocationMarker();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
            case R.id.menu_auto_refresh:
                // The check state is toggled first, then stored and applied; turning it on posts
                // the refresh runnable and turning it off removes it.
                item.setChecked(!item.isChecked());
                AppPreferences.setTrackingAutoRefresh(getActivity(), item.isChecked());
                mAutoRefresh = item.isChecked();
                if (mAutoRefresh) {
                    postRunnableIfNeeded();
                } else {
                    removeRunnableIfNeeded();
                }
                selected = true;
                break;
            case R.id.menu_send_location:
                sendLocation();
                selected = true;
                break;
            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }
        return selected;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Refresh and the location connection are released here and restored in onResume.
        removeRunnableIfNeeded();
        try {
            getLoaderManager().destroyLoader(0);
        } catch (Throwable t) {
            //ignore
        }

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Log.d(TAG, "onPrepareOptionsMenu mCanTracking=" + mCanTracking);

        // A detached fragment always shows auto-refresh unchecked.
        boolean autoRefresh = getActivity() != null ? mAutoRefresh : false;
        menu.findItem(R.id.menu_auto_refresh).setChecked(autoRefresh);

        menu.findItem(R.id.menu_send_location).setVisible(mCanTracking);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode);

        // Request 101 comes from requestStartTracking; a single granted result continues to the
        // restart confirmation, and anything else shows a short snackbar.
        if (requestCode == 101) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                confirmRouteRestart();
            } else {
                mSnackbar = Snackbar.make(getView(), R.string.permission_loaction_not_granted, Snackbar.LENGTH_SHORT);
                mSnackbar.setCallback(mSnackbarCallback);
                mSnackbar.show();
            }
        } else if (requestCode == 102) {

            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                mPendingLocationMove = false;
            } else if (mLastLocation != null) {
                onLocationReady(mLastLocation);
            } else {
                mPendingLocationMove = true;
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The map is obtained lazily and retried on each resume until getMap returns one.
        initMap();
        refreshTrackingUI();
        // Connecting leads to onConnected, which reads the last location.
        mGoogleApiClient.connect();
        postRunnableIfNeeded();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        Log.d(TAG, "onSharedPreferenceChanged key=" + key);
        // Keeps mAutoRefresh in line with preference writes made elsewhere; other keys are
        // ignored.
        if (key.equals("tracking_auto_refresh")) {
            mAutoRefresh = sp.getBoolean("tracking_auto_refresh", true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mContentView = view.findViewById(R.id.content_view);

        mOverlay = view.findViewById(R.id.overlay);
        mOverlay.setVisibility(View.INVISIBLE);
        mOverlay.setClickable(true);
        // The overlay is clickable so touches on it do not reach the map beneath.
        mOverlay.setOnClickListener(new ParentClickListener(this));

        mBottomSheet = view.findViewById(R.id.bottomsheet);
        // For example, a 200 px sheet with a 4 px shadow gives a translation of 204 px.
        mBottomSheetHeight = getResources().getDimensionPixelSize(R.dimen.tracking_bottomsheet_view_hieght);
        mBottomSheetHeight += getResources().getDimensionPixelSize(R.dimen.toolbar_shadow_height);
        // The sheet starts hidden below its resting position; showBottomSheet animates it to 0.
        ViewCompat.setTranslationY(mBottomSheet, mBottomSheetHeight);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = view.findViewById(R.id.empty);
        mRecyclerView.setEmptyView(mEmptyView);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        mPlayButton = (FloatingActionButton) view.findViewById(R.id.fab_tracking_play);
        mPlayButton.clearAnimation();
        // Both tracking buttons start gone; refreshTrackingUI in onResume decides which one
        // appears.
        mPlayButton.setVisibility(View.GONE);
        mPlayButton.setOnClickListener(new ActionClickListener(this));

        mStopButton = (FloatingActionButton) view.findViewById(R.id.fab_tracking_stop);
        mStopButton.clearAnimation();
        mStopButton.setVisibility(View.GONE);
        mStopButton.setOnClickListener(new OpenSettingsClickListener(this));

        mMyLocationButton = (FloatingActionButton) view.findViewById(R.id.fab_my_location);
        mMyLocationButton.setOnClickListener(new SnackbarActionListener(this));

        // Captures the state at view creation so the first hideBottomSheet reveals the matching
        // button.
        mTracking = isTrackingEnabled();

        mListProgressBar = (ProgressBar) view.findViewById(R.id.tracking_list_progress_bar);

        mContentView.setVisibility(View.INVISIBLE);

        // The map fragment created in onCreate is placed under R.id.map, where initMap later looks
        // it up by that id.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
    }

    public void handleLoadFinished(Loader loader, List dataList) {

        // Null data gives a count of 0. The spinners are still hidden, but the adapter and markers
        // stay unchanged.
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }

        mProgressBar.setVisibility(View.INVISIBLE);
        Log.d(TAG, "onLoadFinished count=" + count);
        Log.d(TAG, "onLoadFinished mCompanionTrackingList = " + mCompanionTrackingList.size());
        Log.d(TAG, "onLoadFinished mCompanionMarkerMap = " + mCompanionMarkerMap.size());

        hideListLoading();

        // The fragment must also be attached, because adding markers inflates views and loads
        // images through the activity.
        if (dataList != null && getActivity() != null) {

            mAdapter.setItems(dataList);

            syncCompanionMarkers(dataList);

            // The first load fits every object; later loads only re-centre on a followed marker.
            if (!mInitialized) {
                mInitialized = true;
                moveToAllObjects();
            } else if (mFollowMarker != null) {
                animateToMarker(mFollowMarker, mCameraCallback);
            }
        }
    }

    final void hideBottomSheet() {

        Log.d(TAG, "hideBottomSheet mTracking = " + mTracking + " mCanTracking=" + mCanTracking);

        // The my-location button always comes back. Of the tracking buttons only the one that
        // matches mTracking returns, with its scale reset to 1 so the alpha fade shows it at full
        // size.
        if (!mLocked) {
            if (mSnackbar != null) {
                mSnackbar.dismiss();
            }
            mMyLocationButton.setVisibility(View.VISIBLE);
            if (mCanTracking) {
                if (!mTracking) {
                    mPlayButton.setVisibility(View.VISIBLE);
                    ViewCompat.setScaleX(mPlayButton, 1f);
                    ViewCompat.setScaleY(mPlayButton, 1f);
                } else {
                    mStopButton.setVisibility(View.VISIBLE);
                    ViewCompat.setScaleX(mStopButton, 1f);
                    ViewCompat.setScaleY(mStopButton, 1f);
                }
            }

            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            animators.add(ObjectAnimator.ofFloat(mMyLocationButton, "alpha", new float[]{0f, 1f}));
            if (mCanTracking) {
                animators.add(ObjectAnimator.ofFloat(!mTracking ? mPlayButton : mStopButton, "alpha", new float[]{0f, 1f}));
            }

            animators.add(ObjectAnimator.ofFloat(mOverlay, "alpha", new float[]{1f, 0f}));
            // The overlay fades out while the sheet slides from 0 down to its hidden translation;
            // HideViewAnimatorListener receives the end of the set.
            animators.add(ObjectAnimator.ofFloat(mBottomSheet, "translationY", new float[]{0f, mBottomSheetHeight}));
            set.playTogether(animators);
            set.addListener(new HideViewAnimatorListener(this));
            set.setDuration(mAnimDuration).start();
        }
    }

    /**
     * Animates to zoom 15 without touching mCameraAnimating, so it is not blocked by a running
     * animation.
     */
    protected void moveToPoint(LatLng point) {

        Log.d(TAG, "moveToPoint " + point);

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(15);
        builder.target(point);

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    final void moveMainObject(boolean input) {

        Log.d(TAG, "moveMainObject");

        // true animates and respects mCameraAnimating; false jumps at once and ignores it.
        if (input) {
            animateToPoints(getTrackingPoints());
        } else {
            moveToPoints(getTrackingPoints());
        }

    }




    final void showBottomSheet() {

        if (!mLocked) {
            // The overlay becomes visible before the fade-in, so isOverlayShown is true for the
            // whole animation.
            mOverlay.setVisibility(View.VISIBLE);
            AnimatorSet set = new AnimatorSet();

            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(mMyLocationButton, "alpha", new float[]{1f, 0f}));
            if (mCanTracking) {
                animators.add(ObjectAnimator.ofFloat(!mTracking ? mPlayButton : mStopButton, "alpha", new float[]{1f, 0f}));
            }
            animators.add(ObjectAnimator.ofFloat(mOverlay, "alpha", new float[]{0f, 1f}));
            animators.add(ObjectAnimator.ofFloat(mBottomSheet, "translationY", new float[]{mBottomSheetHeight, 0f}));
            set.playTogether(animators);
            set.addListener(new PanelAnimatorListener(this));
            set.setDuration(mAnimDuration).start();
        }
    }

    private void createMyLocationMarker() {

        Log.d(TAG, "createMyLocationMarker mCreateMyMarkerTask=" + mCreateMyMarkerTask + " map location=" + mMap.getMyLocation());

        // A task is started only when none is pending, the map already knows the user's location,
        // and no own marker exists yet.
        if (mCreateMyMarkerTask == null && mMap.getMyLocation() != null && !mCompanionMarkerMap.containsKey(mMyUserId)) {
            Log.d(TAG, "createMyLocationMarker created");
            mCreateMyMarkerTask = new CreateMyMarkerTask(this);
            mCreateMyMarkerTask.execute();
        }
    }

    private void clearMyLocationMarker() {

        Log.d(TAG, "clearMyLocationMarker");

        // Removing the entry from the map and the marker from the GoogleMap lets
        // createMyLocationMarker build a new one later.
        Marker marker = mCompanionMarkerMap.remove(mMyUserId);
        if (marker != null) {
            Log.d(TAG, "clearMyLocationMarker removed");
            marker.remove();
        }
    }

    /**
     * Matches by user id, not by object equality; for example, a list of users 5 and 9 searched
     * for user 9 gives 1, and an absent user gives -1.
     */
    private int indexOfTracking(List list, kz.garravan.domain.model.Tracking tracking) {

        int result = -1;
        for (int i = 0; i < list.size(); i++) {
            kz.garravan.domain.model.Tracking tracking2 = (kz.garravan.domain.model.Tracking) list.get(i);
            if (tracking.getUserId() == tracking2.getUserId()) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void requestLocationPermission(final int requestCode) {
        // When a rationale is due, an indefinite snackbar asks first and its OK action carries the
        // request code; otherwise the system dialog is requested directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            mSnackbar = Snackbar.make(getView(), R.string.permission_loaction_rationale,
                    Snackbar.LENGTH_INDEFINITE);
            mSnackbar.setAction(R.string.ok, new LocationPermissionClickListener(this, requestCode));
            mSnackbar.setCallback(mSnackbarCallback);
            mSnackbar.show();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
        }

    }

    private void confirmRouteRestart() {
        // A running tracking service needs confirmation before a new start; otherwise tracking
        // starts at once.
        if (TrackingController.isTrackingServiceRunning(getActivity())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.route_restart_confirm_title)
                    .setMessage(R.string.route_restart_confirm_messsage)
                    .setPositiveButton(R.string.tracking_start, new DialogClickListener(this))
                    .setNegativeButton(R.string.cancel, null);

            builder.show();

        } else {
            startTracking();
        }
    }

    private void updateTracking(int index, kz.garravan.domain.model.Tracking tracking) {
        // The marker is moved, and the new tracking object replaces the old one in both the
        // reverse map and the same list slot, so the three collections stay aligned.
        Marker marker = mCompanionMarkerMap.get(tracking.getUserId());
        marker.setPosition(new LatLng(tracking.getLat(), tracking.getLng()));
        mMarkerTrackingMap.put(marker, tracking);
        mCompanionTrackingList.set(index, tracking);

    }

    private synchronized void buildGoogleApiClient(Context context) {
        Log.d(TAG, "buildGoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    void animateToMarker(Marker marker, GoogleMap.CancelableCallback callback) {
        // Zoom 15 on the marker; the callback receives the animation's finish or cancel. The
        // request is dropped while another animation runs.
        if (!mCameraAnimating) {
            mCameraAnimating = true;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15), callback);
        }
    }

    private void animateToPoints(List points) {

        Log.d(TAG, "animateToPoints points = " + points.size() + " mCameraAnimating=" + mCameraAnimating);

        // An empty list or a running animation leaves the camera and the flag unchanged.
        if (!mCameraAnimating && !points.isEmpty()) {

            mCameraAnimating = true;

            // Two or more points fit a bounds box with 200 px padding; a single point centres at
            // zoom 15.
            if (points.size() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Object obj : points) {
                    builder.include((LatLng) obj);
                }

                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));

            } else if (points.size() == 1) {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.zoom(15);
                builder.target((LatLng) points.get(0));
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            }
        }
    }

    private void moveToPoints(List points) {

        Log.d(TAG, "moveToPoints points = " + points.size());

        // Same framing as animateToPoints, but it jumps instantly and neither checks nor sets
        // mCameraAnimating.
        if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Object point : points) {
                builder.include((LatLng) point);
            }

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));

        } else if (points.size() == 1) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.zoom(15);
            builder.target((LatLng) points.get(0));
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        }
    }

    private void addCompanionMarker(kz.garravan.domain.model.Tracking tracking) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.l_avatar_small, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        // The avatar URL is the base URI string followed by the tracking's photo path.
        String path = getActivity().getString(R.string.base_uri) + tracking.getPhoto();

        // The account icon serves as both placeholder and error image. The circle-cropped image
        // loads into the inflated view, and TrackingMarkerTask receives that view and the tracking
        // when the load completes.
        Picasso.with(getActivity()).load(path).placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .noFade().transform(new CircleTransform())
                .into(imageView, new TrackingMarkerTask(BaseTrackingFragment.this, view, tracking));


        // The tracking joins the list right away, before the image request completes.
        mCompanionTrackingList.add(tracking);

    }

    private void removeCompanionMarker(kz.garravan.domain.model.Tracking tracking) {

        // Found by list equality; the entries are then dropped from the list and both maps, and
        // the marker is removed from the map.
        int index = mCompanionTrackingList.indexOf(tracking);

        mCompanionTrackingList.remove(index);
        Marker marker = mCompanionMarkerMap.remove(tracking.getUserId());
        mMarkerTrackingMap.remove(marker);
        marker.remove();

    }

    private void syncCompanionMarkers(List dataList) {

        //Check if new items added
        for (Object o : dataList) {
            kz.garravan.domain.model.Tracking tracking = (kz.garravan.domain.model.Tracking) o;
            int index = indexOfTracking(mCompanionTrackingList, tracking);
            if (index != -1) {
                updateTracking(index, tracking);
            } else {
                addCompanionMarker(tracking);
            }
        }

        //Check if any items are removed
        for (Object o : new ArrayList<>(mCompanionTrackingList)) {
            kz.garravan.domain.model.Tracking tracking = (kz.garravan.domain.model.Tracking) o;
            int index = indexOfTracking(dataList, tracking);
            if (index == -1) {
                removeCompanionMarker(tracking);
            }
        }
    }

    private void initMap() {
        if (mMap == null) {

            // getMap can return null; mMap then stays null and the lookup repeats on the next
            // resume.
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setupMap();
            }
        }
    }

    private void setupMap() {

        // The built-in my-location button and map toolbar are turned off; the fragment's own
        // button centres the map instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The blue location layer is enabled only when fine location is already granted.
            mMap.setMyLocationEnabled(true);
        }
        mMapFragment.getMapAsync(this);
        mMap.setOnInfoWindowClickListener(this);
    }

    private void sendLocation() {
        // Without permission it asks with code 102; with a map fix it sends at once; otherwise it
        // shows an error toast.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(102);

        } else if (mMap.getMyLocation() != null) {
            onLocationReady(mMap.getMyLocation());
        } else {
            Toast.makeText(getActivity(), R.string.tracking_send_location_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the location to act on after a send-location request succeeds.
     */
    protected abstract void onLocationReady(Location location);

    protected void hideTrackingUI(boolean input) {
        Log.d(TAG, "hideTrackingUI " + input);
        // Button changes are skipped while the overlay is shown or locked. With true, the stop
        // button hides and ShowDialogRunnable is posted 100 ms later; with false, play shows and
        // stop hides.
        if (!isOverlayShown()) {
            if (input) {
                mStopButton.hide();
                mStopButton.postDelayed(new ShowDialogRunnable(this), 100);
            } else {
                mPlayButton.show();
                mStopButton.hide();
            }
        }

        // Whatever happens to the buttons, the own marker is removed and location updates are
        // unsubscribed.
        clearMyLocationMarker();
        if (mMap != null) {
            mMap.setOnMyLocationChangeListener(null);
        }
    }

    protected void showTrackingUI(boolean input) {
        Log.d(TAG, "showTrackingUI " + input);
        // With true, play hides and ShowProgressRunnable runs 100 ms later; with false, play hides
        // and stop shows, each only when needed.
        if (input) {
            mPlayButton.hide();
            mPlayButton.postDelayed(new ShowProgressRunnable(this), 100);
        } else {
            if (mPlayButton.isShown()) {
                mPlayButton.hide();
            }
            if (!mStopButton.isShown()) {
                mStopButton.show();
            }
        }

        // Own-location updates start only once a map exists; each update moves the own marker or
        // creates it.
        if (mMap != null) {
            createMyLocationMarker();
            mMap.setOnMyLocationChangeListener(this);
        }
    }


    public void postRunnableIfNeeded() {

        Log.d(TAG, "postRunnableIfNeeded");

        // Posts at most one runnable; a second call finds mPostRunnable set and does nothing.
        if (mPostRunnable == null) {
            mPostRunnable = new PeriodicRefreshRunnable(this);
            mHandler.post(mPostRunnable);
            Log.d(TAG, "Handler post Runnable : " + mPostRunnable.hashCode());
        }
    }

    public void removeRunnableIfNeeded() {

        Log.d(TAG, "removeRunnableIfNeeded");

        // Removes the pending callback and clears the field so that a later post creates a fresh
        // runnable.
        if (mPostRunnable != null) {
            Log.d(TAG, "Handler remove Runnable : " + mPostRunnable.hashCode());
            mHandler.removeCallbacks(mPostRunnable);
            mPostRunnable = null;
        }
    }

    public void refreshTrackingUI() {

        Log.d(TAG, "refreshTrackingUI");

        // When tracking is allowed and enabled, the state becomes true and the stop controls show.
        // When it is allowed but not enabled, the state becomes false and the play controls
        // return. When it is not allowed, both buttons are gone.
        if (isCanTracking()) {
            if (!mTracking && isTrackingEnabled()) {
                mTracking = true;
                showTrackingUI(false);
            } else if (mTracking && isTrackingEnabled()) {
                showTrackingUI(false);
            } else {
                mTracking = false;
                hideTrackingUI(false);
            }

        } else {
            mPlayButton.setVisibility(View.GONE);
            mStopButton.setVisibility(View.GONE);
        }
    }

    public boolean isOverlayShown() {
        // True while the overlay is visible or the sheet is locked.
        return mOverlay.getVisibility() == View.VISIBLE || mLocked;
    }

    public boolean isCanTracking() {
        return mCanTracking;
    }

    public void setPageVisible(boolean visible) {
        mVisible = visible;
        // When detached, only the flag changes; when attached, becoming visible posts refresh if
        // auto-refresh is on, and becoming hidden removes it.
        if (mVisible && getActivity() != null) {
            if (mAutoRefresh) {
                postRunnableIfNeeded();
            }
        } else if (!mVisible && getActivity() != null) {
            removeRunnableIfNeeded();
        }

    }

    public void setTracking(boolean tracking) {
        mTracking = tracking;
    }

    public TrackingAdapter getAdapter() {
        return mAdapter;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void setCanTracking(boolean canTracking) {
        Log.d(TAG, "setCanTracking " + canTracking);
        mCanTracking = canTracking;
    }

    public void requestStartTracking() {
        // Only when TrackingController allows a start: without permission it asks with code 101,
        // otherwise it moves to the restart confirmation.
        if (TrackingController.canStartTracking(getActivity())) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission(101);
            } else {
                confirmRouteRestart();
            }
        }
    }

    /**
     * The user confirmed the restart: the running tracking stops, then this screen's starts.
     */
    final void onDialogConfirmed() {
        TrackingController.stopTracking(getActivity());
        startTracking();
    }

    /**
     * Queried by refreshTrackingUI and moveToAllObjects to decide tracking state and whether to
     * include the own location.
     */
    protected abstract boolean isTrackingEnabled();

    protected abstract void startTracking();

    protected abstract void loadList();

    /**
     * Raw list of LatLng used to frame the camera in moveMainObject and moveToAllObjects.
     */
    protected abstract List getTrackingPoints();

    final void showListLoading() {
        // Shows the main spinner unless the list spinner is already up, then asks the subclass to
        // load.
        if (mListProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        loadList();
    }

    private void hideListLoading() {
        // Fades out the list spinner only when it is visible; FadeOutAnimationListener receives
        // the end of the fade.
        if (mListProgressBar.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(mListProgressBar, new FadeOutAnimationListener(this));
        }
    }

    /**
     * Callbacks for loader 102, started in initMapLayout next to the tracking loader.
     */
    private LoaderManager.LoaderCallbacks mMyPhotoLoaderCallbacks = new PhotoLoaderCallbacks(BaseTrackingFragment.this);

}
