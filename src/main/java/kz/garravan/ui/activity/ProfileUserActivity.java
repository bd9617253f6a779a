/*
 * Shows another user's profile with tabbed pages. The user's id, name and photo come from the
 * intent extras or, when the intent has a data URI, from the first row of a content query, which
 * overrides the extras and is written back into the intent. Two loaders share this activity as
 * their callbacks: id 0 decides whether the add-friend menu item is visible, and id 1 sends an
 * add-friend request behind a progress indicator and reports success in a Snackbar. The region
 * text fades in once a profile arrives, and the toolbar title fades in as the app bar collapses.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import kz.garravan.R;
import kz.garravan.domain.loader.BaseProfileLoader;
import kz.garravan.domain.loader.FriendAddLoader;
import kz.garravan.domain.loader.ProfileLoader;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.model.Profile;
import kz.garravan.ui.fragment.ProfileListener;
import kz.garravan.util.CircleTransform;
import kz.garravan.util.IntentNavigator;

public class ProfileUserActivity extends AbstractNavigationActivity implements
		AppBarLayout.OnOffsetChangedListener, LoaderManager.LoaderCallbacks, ProfileListener {

    private static final String logTag = ProfileUserActivity.class.getSimpleName();

	private Long userId;
	private String userName;
	private String userPhoto;

	private ViewPager pager;
    private TabLayout tabs;
    private ProfileUserPagerAdapter pagerAdapter;

    private ImageView avatar;

    AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout mainContent;

    private int animDuration;

    private TextView title;
    private TextView name;
    private TextView region;

    private boolean canAddFriend = false;
    private boolean contentShown = false;
    boolean contentStarted = false;

    private Profile profile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_profile_user);

        handleIntent(getIntent());
        Log.d(logTag, "onCreate userId = " + userId + " userName=" + userName + " userPhoto=" + userPhoto);

        setupToolbar();

        initViews(savedInstanceState);
	}

    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Log.d(logTag, "handleIntent extras " + extras);
        Log.d(logTag, "handleIntent action " + getIntent().getAction());
        if (extras != null)
        {
            // getLong returns 0 when the key is absent.
            userId = extras.getLong("user_id");
            userName = extras.getString("user_name");
            userPhoto = extras.getString("user_photo");
        }

        Uri data = intent.getData();

        if (data != null) {
            Cursor c = null;
            try {
                c = getContentResolver().query(data,
                        null,
                        null,
                        null,
                        null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        // The values are read from the row's data4 through data7 columns, in the
                        // order id, name, surname and photo. The surname is appended to the name
                        // only when it is non-empty.
                        int idPos = c.getColumnIndex("data4");
                        userId = c.getLong(idPos);
                        int namePos = c.getColumnIndex("data5");
                        userName = c.getString(namePos);
                        int surnamePos = c.getColumnIndex("data6");
                        String userSurname = c.getString(surnamePos);
                        if (!TextUtils.isEmpty(userSurname)) {
                            userName += " " + userSurname;
                        }
                        int photoidPos = c.getColumnIndex("data7");
                        userPhoto = c.getString(photoidPos);
                        Log.d(logTag, "mUserId=" + userId + " mUserName=" + userName + " mUserPhoto=" + userPhoto);
                        // Written back into the intent so that later readers of its extras, such
                        // as the pager's fragments, see the values taken from the query.
                        getIntent().putExtra("user_id", userId);
                        getIntent().putExtra("user_name", userName);
                        getIntent().putExtra("user_photo", userPhoto);
                    }
                    c.close();
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void initViews(Bundle savedInstanceState) {
		avatar = (ImageView) findViewById(R.id.avatar);
		// No request is made when there is no photo. The small circular avatar is loaded under the
		// given network policies, and ProfileUserCallback receives the outcome.
		if (!TextUtils.isEmpty(userPhoto))
			com.squareup.picasso.Picasso.with(this)
					.load(getString(R.string.base_uri) + userPhoto)
                    .networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE, com.squareup.picasso.NetworkPolicy.NO_CACHE)
                    .error(R.drawable.ic_account_circle_96dp)
					.resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
					.transform(new CircleTransform())
					.tag(this)
					.into(avatar, new ProfileUserCallback(this));


        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);

        pagerAdapter = new ProfileUserPagerAdapter(this, getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page alive.
        pager.setOffscreenPageLimit(3);
        tabs.setupWithViewPager(pager);

        region = (TextView) findViewById(R.id.region);
        region.setVisibility(View.INVISIBLE);
	}

    /**
     * Reloads the same address at the large avatar size. noPlaceholder leaves the current image in
     * place until the new one arrives.
     */
    final void loadLargeImage() {
        Log.d(logTag, "loadLargeImage " + getString(R.string.base_uri) + userPhoto);
        com.squareup.picasso.Picasso.with(this)
                .load(getString(R.string.base_uri) + userPhoto)
                .resizeDimen(R.dimen.avatar_large_size, R.dimen.avatar_large_size)
                .noPlaceholder()
                .tag(this)
                .into(avatar);
    }

    /**
     * Runs once, guarded like the other profile screen. The region fades in over one second only
     * when it has text.
     */
    private void showContent() {
        Log.d(logTag, "showContent");
        if (!contentShown && !contentStarted) {
            contentShown = true;
            contentStarted = true;
            if (!TextUtils.isEmpty(region.getText())) {
                region.setVisibility(View.VISIBLE);
                region.setAlpha(0);
                region.animate().alpha(1).setDuration(1000).setListener(new ProfileUserAnimatorListener(this)).start();
            }
        }
    }

    /**
     * Reads a private CollapsingToolbarLayout field by reflection. If the field is missing or
     * inaccessible, it returns false, which makes supportFinishAfterTransition use the transition.
     */
    private boolean isScrimShown() {
        try {
            Field f = CollapsingToolbarLayout.class.getDeclaredField("mScrimsAreShown");
            f.setAccessible(true);
            return (Boolean) f.get(collapsingToolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onLoaderResult(Loader loader, Boolean result) {
        handleLoadResult(loader);

        // For loader 0, canAddFriend becomes the opposite of the result, and the menu is rebuilt
        // only when the value changes. If canAddFriend is false and the result is false, it
        // becomes true and the menu is rebuilt. A true result keeps it false with no rebuild.
        if (loader.getId() == 0) {
            if (result == canAddFriend) {
                canAddFriend = !result;
                supportInvalidateOptionsMenu();
            }
        } else if (loader.getId() == 1) {
            hideProgress();
            if (result) {
                canAddFriend = false;
                supportInvalidateOptionsMenu();
                Snackbar.make(mainContent, getString(R.string.friends_add_success_message, title.getText()), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onProfileChanged(Profile profile) {
        this.profile = profile;
        String r = null;

        if (profile != null) {
            // initLoader reuses an existing loader 0 instead of restarting it on each profile
            // update.
            getSupportLoaderManager().initLoader(0, null, this);
            r = profile.getLocation() != null && !TextUtils.isEmpty(profile.getLocation().getRegionName()) ? profile.getLocation().getRegionName() : null;
        }
        region.setText(r);
        // An empty or null region keeps the view invisible, and showContent then skips the fade.
        if (TextUtils.isEmpty(r)) {
            region.setVisibility(View.INVISIBLE);
        }
        showContent();
    }

    @Override
    protected void onLoadError(Loader loader) {
        super.onLoadError(loader);
        // Only a failed add-friend request shows the error.
        if (loader.getId() == 1) {
            showLoadError();
        }
    }

    @Override
	protected void applyStatusBarColor() {
		// Skips the base class status bar coloring.
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user's name replaces the activity title when one is known. handleIntent must
        // therefore run before this in onCreate.
        String sTitle = getTitle().toString();
        if(!TextUtils.isEmpty(userName)){
            sTitle = userName;
        }
		getSupportActionBar().setTitle(sTitle);
		getSupportActionBar().setSubtitle(R.string.online);

        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);


        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        ViewCompat.setElevation(appBar, getResources().getDimension(R.dimen.default_toolbar_elevation));

        title = (TextView) findViewById(R.id.title);
        title.setText(sTitle);
        name = (TextView) findViewById(R.id.name);
        name.setText(sTitle);
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The title starts transparent, and onOffsetChanged fades it in as the app bar collapses.
        ViewCompat.setAlpha(title, 0);
    }

    @Override
    public void closeActivity() {
        supportFinishAfterTransition();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        BaseProfileLoader loader = null;
        // Id 1 shows progress and builds the friend from the current profile. Any id other than 0
        // or 1 returns null.
        if (id == 0) {
            loader = new ProfileLoader(this, userId);
        } else if (id == 1) {
            showProgress(R.string.waiting);
            Friend f = new Friend(profile);
            loader = new FriendAddLoader(this, f);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both loaders are expected to deliver a Boolean.
        onLoaderResult(loader, (Boolean)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.a_profile_user, menu);
		return true;
    }

    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the Picasso requests tagged with this activity.
		com.squareup.picasso.Picasso.with(this).cancelTag(this);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        handleIntent(intent);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.d(logTag, "onOffsetChanged offset=" + verticalOffset);
        int maxScroll = collapsingToolbar.getHeight() + verticalOffset;
        int minimumHeight = ViewCompat.getMinimumHeight(collapsingToolbar) * 2;
        if (maxScroll < minimumHeight) {
            title.animate().alpha(1).setDuration(animDuration);
        } else {
            title.animate().alpha(0).setDuration(animDuration);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_message: {
                IntentNavigator.openMessages(this, userId, userName, userPhoto);
            } break;
            case R.id.menu_add_friend: {
                // restartLoader makes each tap send a new request, unlike the initLoader used for
                // loader 0.
                getSupportLoaderManager().restartLoader(1, null, this);
            } break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
		}
		return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        MenuItem i = menu.findItem(R.id.menu_add_friend);
        // The add-friend item is shown only while canAddFriend is true, which loader 0 sets.
        i.setVisible(canAddFriend);
        return result;
    }

    @Override
    public void supportFinishAfterTransition() {
        // When the scrims are shown, the activity closes with a plain finish. Otherwise it closes
        // with the shared transition.
        if (!isScrimShown()) {
            super.supportFinishAfterTransition();
        } else {
            finish();
        }

    }
}
