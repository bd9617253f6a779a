/*
 * Navigation drawer list with a profile header above a fixed nine-item menu. onAttach requires the
 * host activity to implement IndexListener and registers a login receiver. onActivityCreated
 * builds the menu and header, starts loader 0 for the current user's profile and, when an account
 * exists, starts loader 2 with counterLoaderCallbacks. Loader 0 results flow through
 * onLoadFinished and deliverLoadResult into populateProfile, which fills the name, email and round
 * avatar. The host must call setUp with its DrawerLayout and toolbar before configuration or
 * options callbacks arrive. Clicks close the drawer, report the item id to the listener and keep
 * it in selectedId across instance-state saves.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Counter;
import kz.garravan.domain.model.DrawerItem;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.ui.activity.HomeRefreshHelpActivity;
import kz.garravan.ui.adapter.DrawerAdapter;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.CircleTransform;

/**
 * Фрагмент навигационного меню. Может держать состояние,сохранять выбор пользователя.
 * Использует для заполнения элементов интерфейса асинхронный шаблон.
 */
public class DrawerFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    static final String TAG = DrawerFragment.class.getSimpleName();
    /**
     * Listener swapped in by onDetach so callbacks stops referring to the detached activity.
     */
    private static IndexListener DEFAULT_CALLBACKS = new EmptyIndexListener();
    DrawerAdapter navigationAdapter;
    /**
     * Badge numbers for events, requests and messages, read by buildNavMenu; while null, every
     * badge is 0.
     */
    Counter counter;
    /**
     * Created in setUp; onConfigurationChanged and onOptionsItemSelected dereference it, so setUp
     * must run before either.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * Read from AppPreferences in onCreate, before setUp consults it.
     */
    boolean userLearnedDrawer;
    /**
     * Photo value of the last populated profile, compared in populateProfile to decide whether to
     * bypass Picasso's memory cache.
     */
    private String lastPhoto;
    private IndexListener callbacks = DEFAULT_CALLBACKS;
    private DrawerLayout drawerLayout;
    /**
     * The fragment's container view, found in setUp; every open, close and state check targets it.
     */
    private View drawerView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView emailView;
    /**
     * True only when onCreate received saved state; this stops setUp from opening the drawer after
     * recreation.
     */
    private boolean wasRestored;

    /**
     * Registered on the activity in onAttach and unregistered in onDetach.
     */
    private final BroadcastReceiver loginReceiver = new DrawerStateReceiver(this);
    /**
     * Stays -1 until a row is chosen, state is restored or an argument supplies navigation_index;
     * showRefreshHelpIfNeeded compares it against the menu ids.
     */
    private int selectedId = -1;
    /**
     * Separate callbacks for counter loader 2, so onCreateLoader and deliverLoadResult here only
     * handle loader 0.
     */
    LoaderManager.LoaderCallbacks counterLoaderCallbacks = new DrawerCounterCallbacks(this);

    /**
     * Receives the id from onItemClick, closes the drawer first, then notifies the listener and
     * records the id.
     */
    private void selectItem(int position) {
        Log.d(TAG, "selectItemId " + position);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onIndexChanged(position);
        }
        selectedId = position;
    }

    private void showAppTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * Assumes the host is an AppCompatActivity; any other host fails the cast.
     */
    private ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Builds the whole list from counter on each call; only events, my companions and messages
     * carry a badge, each 0 while counter is null.
     */
    final List buildNavMenu() {
        Log.d(TAG, "buildNavMenu " + counter);
        List<DrawerItem> menu = new ArrayList<>();
        menu.add(new DrawerItem(1,
                R.drawable.ic_menu_events, getString(R.string.events),
                counter == null ? 0 : counter.events));
        menu.add(new DrawerItem(2,
                R.drawable.ic_menu_routes, getString(R.string.my_routes)));
        menu.add(new DrawerItem(3,
                R.drawable.ic_menu_companions, getString(R.string.my_companions),
                counter == null ? 0 : counter.requests));
        menu.add(new DrawerItem(4,
                R.drawable.ic_menu_search, getString(R.string.search_companions)));
        menu.add(new DrawerItem(5,
                R.drawable.ic_menu_messages, getString(R.string.messages),
                counter != null ? counter.messages : 0));
        menu.add(new DrawerItem(6,
                R.drawable.ic_menu_photos, getString(R.string.photos)));
        menu.add(new DrawerItem(7,
                R.drawable.ic_menu_companions, getString(R.string.friends)));
        menu.add(new DrawerItem(8,
                R.drawable.ic_menu_profile, getString(R.string.profile)));
        menu.add(new DrawerItem(9,
                R.drawable.ic_menu_settings, getString(R.string.menu_settings)));
        return menu;
    }

    private View createHeaderView() {
        // Inflated without a parent because onActivityCreated adds it to the list as a header;
        // populateProfile writes into the child views cached here.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.l_drawer_header, null);
        userNameView = (TextView) headerView.findViewById(R.id.user_name);
        emailView = (TextView) headerView.findViewById(R.id.email);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        return headerView;
    }

    /**
     * Этот метод используется для инициализации контейнера и его взаимосвязи с элементом {@link DrawerLayout}.
     * активности.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        Log.d(TAG, "setUp");
        // Uses getActivity(), so the fragment must already be attached.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // set a custom shadow that overlays the main content when the drawer
        // opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // set a custom color for status bar
        this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.garravan_color_dark_2));
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new DrawerToggle(this,
                getActivity(), this.drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        Log.d(TAG, "mUserLearnedDrawer:" + userLearnedDrawer);
        // Если пользователь ещё не знаком с окном навигации
        // и состояние не восстановлено, открываем окно навигации
        if (!userLearnedDrawer && !wasRestored) {
            Log.d(TAG, "TRy open drawer");
            this.drawerLayout.openDrawer(drawerView);
        }

        // Defer code dependent on restoration of previous
        // instance state.
        this.drawerLayout.post(new DrawerSyncRunnable(this));
        // Registering the toggle as the drawer listener lets it hear drawer open and close events.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Expects the cursor on a row laid out by onCreateLoader's projection: index 1 is name, 2
     * surname, 4 email and 5 photo_3.
     */
    public void populateProfile(Cursor cursor) {
        Log.d(TAG, "populateProfile");
        String name = cursor.getString(1);
        String surname = cursor.getString(2);
        cursor.getInt(3);
        String email = cursor.getString(4);
        String photo = cursor.getString(5);

        // The surname leads when present, so name N and surname S show as "S N"; otherwise the
        // name appears alone.
        String fullName = !TextUtils.isEmpty(surname) ? surname + " " + name : name;

        userNameView.setText(fullName);
        emailView.setText(email);

        String baseUri = getActivity().getString(R.string.base_uri);
        // The stored photo value is appended as is to the base_uri string.
        String uri = baseUri + photo;

        boolean skipMemoryCache = false;
        // The memory cache is skipped only when an earlier photo was shown and the new value
        // differs ignoring case; the first load after creation always uses the cache.
        if (this.lastPhoto != null) skipMemoryCache =
                this.lastPhoto.equalsIgnoreCase(photo) ? false : true;
        lastPhoto = photo;
        Log.d(TAG, "populateProfile skipMemoryCache=" + skipMemoryCache);
        // The two chains differ only by the extra skipMemoryCache() call, which is taken when the photo path
        // changed.
        if (skipMemoryCache)
            Picasso.with(getActivity())
                    .load(uri)
                    .skipMemoryCache()
                    .placeholder(R.drawable.ic_account_circle_56dp)
                    .error(R.drawable.ic_account_circle_56dp)
                    .transform(new CircleTransform())
                    .fit()
                    .tag(getActivity())
                    .into(avatarView);
        else Picasso.with(getActivity())
                .load(uri)
                .placeholder(R.drawable.ic_account_circle_56dp)
                .error(R.drawable.ic_account_circle_56dp)
                .transform(new CircleTransform())
                .fit()
                .tag(getActivity())
                .into(avatarView);
    }


    public void deliverLoadResult(Loader loader, Cursor data) {
        Log.d(TAG, "onLoadFinished " + data.getCount());
        // Only loader 0 arrives here. Loader 2 reports to counterLoaderCallbacks.
        switch (loader.getId()) {
            case 0:
                long userId = AccountHelper.getUserId(getActivity());
                // Watching the profile URI makes the loader reload whenever a change is notified
                // there; an empty cursor leaves the header as it was.
                data.setNotificationUri(getActivity().getContentResolver(),
                        ProfilesContract.profileUri(String.valueOf(userId)));
                if (data.moveToFirst())
                    populateProfile(data);
                break;
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no layout yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(drawerView)) drawerLayout.closeDrawer(drawerView);
            else drawerLayout.openDrawer(drawerView);
        }
    }

    public void showRefreshHelpIfNeeded() {
        // Help appears for ids 1, 2, 3, 5, 6, 7 and 8, so search companions (4), settings (9) and
        // no selection (-1) never trigger it. It also appears only while refresh_help_learned is
        // unset or false.
        if ((selectedId == 8 ||
                selectedId == 2 ||
                selectedId == 5 ||
                selectedId == 6 ||
                selectedId == 3 ||
                selectedId == 7 ||
                selectedId == 1)
                && !PreferenceManager.getDefaultSharedPreferences
                (getActivity().getApplicationContext())
                .getBoolean("refresh_help_learned", false)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HomeRefreshHelpActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        navigationAdapter = new DrawerAdapter(getActivity(), buildNavMenu());
        // The header is row 0 and not selectable, which is why onItemClick subtracts one from the
        // position.
        getListView().addHeaderView(createHeaderView(), null, false);
        setListAdapter(navigationAdapter);
        getListView().setOnItemClickListener(DrawerFragment.this);
        // Loader 0 fills the profile header. The counter loader 2 starts here when an account
        // exists, otherwise on the login broadcast (DrawerStateReceiver).
        getLoaderManager().initLoader(0, null, this);
        setHasOptionsMenu(true);
        if (AccountHelper.hasAccount(getActivity())) {
            getLoaderManager().initLoader(2, null, counterLoaderCallbacks);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activity must implement fragment's callbacks
        if (!(activity instanceof IndexListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callbacks = (IndexListener) activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction("kz.garravan.ACTION_LOGGED_IN");
        activity.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator in step after rotation or other configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate mCurrentSelectedId");
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        userLearnedDrawer =
                AppPreferences.isNavigationDrawerLearned(getActivity());
        // Saved state takes priority over arguments; with neither, selectedId stays -1.
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getInt("state_selected_id");
            wasRestored = true;
        }
        // Otherwise take the item passed in the arguments, the profile by default.
        else if (getArguments() != null) {
            selectedId = getArguments().getInt("navigation_index", 8);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 0:
                long userId = AccountHelper.getUserId(getActivity());
                String[] projection = new String[]{
                        "user_id",
                        "name",
                        "surname",
                        "gender",
                        "email",
                        "photo_3"
                };
                loader = new CursorLoader(getActivity(), ProfilesContract.profileUriForUser(userId),
                        projection, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // If the drawer is open, show the app title in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            showAppTitle();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_drawer, container, false);
    }

    @Override
    public void onDestroy() {
        // Both ids are destroyed whether or not loader 2 was started; LoaderManager ignores an id
        // it does not hold.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(2);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes onAttach by stopping login broadcasts and dropping the reference to the
        // activity's listener.
        getActivity().unregisterReceiver(loginReceiver);
        callbacks = DEFAULT_CALLBACKS;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Row 0 is the header, so position 1 maps to adapter index 0, the events item.
        selectItem((int) navigationAdapter.getItemId(position - 1));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers Object; only loader 0 reports here, always with a
        // Cursor.
        deliverLoadResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        // The toggle consumes taps on the toolbar's drawer icon; everything else falls through to
        // the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it also marks the fragment as restored.
        outState.putInt("state_selected_id", selectedId);
    }

}
