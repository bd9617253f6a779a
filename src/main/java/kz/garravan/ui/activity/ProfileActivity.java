/*
 * Shows the signed-in account's own profile inside the drawer screen and animates its header into
 * view. On first creation resetViews hides the header and a layout listener is registered on the
 * header image; showContent then runs a circular reveal of that image and fades and slides the
 * avatar, name, region and content into place. Profile data arrives through onProfileChanged,
 * which fills the texts and reloads the avatar only when the photo address changes.
 * onOffsetChanged fades the toolbar title in as the app bar collapses. onSaveInstanceState stores
 * the shown flag, title alpha, photo address and texts, and onCreate reads them back on recreation
 * instead of resetting.
 */
package kz.garravan.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Profile;
import kz.garravan.ui.fragment.ProfileFragment;
import kz.garravan.ui.fragment.ProfileListener;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class ProfileActivity extends MainDrawerActivity implements AppBarLayout.OnOffsetChangedListener, ProfileListener {

    static final String logTag = ProfileActivity.class.getSimpleName();

    AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;

    private int animDuration;

    private TextView toolbarTitle;
    private TextView name;
    private TextView region;
    private ImageView avatar;
    private ImageView image;
    private ProgressBar progressBar;
    private View content;

    private FloatingActionButton fab;

    /**
     * contentShown is cleared again by resetViews. contentStarted is cleared nowhere in this class
     * and is not private. showContent animates only while both are false.
     */
    private boolean contentShown = false;
    boolean contentStarted = false;

    /**
     * Starts empty so that onProfileChanged can compare against it before any photo is known.
     * onCreate restores it from saved state.
     */
    private String photoUrl = "";

    /**
     * Registered on the header image's view tree only on first creation, in onCreate.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ProfileLayoutListener(this);


    /**
     * Loads the image into the avatar view. It is resized to the large avatar dimension on both
     * sides and cropped to a circle by CircleTransform. On failure it falls back to the account
     * icon. The request is tagged with this activity, and ProfileCallback is notified of the
     * outcome.
     */
    private void loadAvatar(String url) {
        com.squareup.picasso.Picasso.with(this)
                .load(url)
                .error(R.drawable.ic_account_circle_96dp)
                .resizeDimen(R.dimen.avatar_large_size, R.dimen.avatar_large_size)
                .transform(new CircleTransform()).tag(this)
                .into(avatar, new ProfileCallback(this));
    }

    /**
     * Puts every view that showContent animates into its starting state. The texts and avatar are
     * transparent, the avatar is scaled to zero, and the content is transparent and pushed down by
     * one action bar height. The progress bar is shown while the profile loads.
     */
    private void resetViews() {
        contentShown = false;
        name.setAlpha(0);
        toolbarTitle.setAlpha(0);
        region.setAlpha(0);
        avatar.setAlpha(0f);
        avatar.setScaleX(0);
        avatar.setScaleY(0);
        appBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The button's anchor is cleared and the button is hidden. showFab later anchors it to the
        // app bar again and shows it.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        lp.setAnchorId(View.NO_ID);
        fab.setLayoutParams(lp);
        fab.setVisibility(View.GONE);

        image.setVisibility(View.INVISIBLE);
        content.setAlpha(0);
        content.setTranslationY(AppUtils.getActionBarHeight(this));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs at most once while both flags are false, and sets both flags before animating.
     */
    final void showContent() {
        Log.d(logTag, "showContent");
        if (!contentShown && !contentStarted) {
            contentShown = true;
            contentStarted = true;
            progressBar.setVisibility(View.INVISIBLE);

            final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            final int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);

            image.setVisibility(View.VISIBLE);
            // The reveal circle is centred on the image's top-left corner, so its radius must
            // reach the far corner. Twice the width covers the diagonal whenever the height is at
            // most about 1.73 times the width. For example, a 400×300 image has a 500 px diagonal
            // and gets an 800 px radius.
            int radius = image.getWidth() * 2;
            io.codetail.reveal.RevealAnimation animation = io.codetail.reveal.RevealAnimations.createReveal(image,
                    0, 0, 0, radius);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(longAnimTime);
            animation.start();

            animation.setListener(new ProfileRevealListener(this));

            // The avatar, name and region wait for longAnimTime, so they begin as the reveal ends.
            // The content starts after shortAnimTime and runs for longAnimTime. With example times
            // of 200 and 500 ms, the reveal runs 0–500, the content 200–700 and the header texts
            // 500–700.
            avatar.animate()
                    .setInterpolator(new DecelerateInterpolator())
                    .scaleX(1)
                    .scaleY(1)
                    .alpha(1)
                    .setStartDelay(longAnimTime)
                    .setDuration(shortAnimTime)
                    .start();

            name.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(longAnimTime)
                    .setDuration(shortAnimTime)
                    .start();

            region.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(longAnimTime)
                    .setDuration(shortAnimTime)
                    .start();


            content.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(shortAnimTime)
                    .setDuration(longAnimTime)
                    .setListener(new ProfileAnimatorListener(this))
                    .start();
        }
    }

    /**
     * Re-anchors the button to the app bar, undoing resetViews, before showing it.
     */
    final void showFab() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        lp.setAnchorId(appBar.getId());
        fab.setLayoutParams(lp);
        fab.show();
    }

    /**
     * The launching intent's extras become the fragment's arguments. The fragment replaces
     * whatever is in the content container and is not added to the back stack.
     */
    final void attachContent() {
        Log.d(logTag, "attachContent");
        Fragment f = new ProfileFragment();
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }

    /**
     * After the base class handles the new account, the header is returned to its hidden starting
     * state.
     */
    @Override
    protected void addAccount(final AccountManager manager) {
        super.addAccount(manager);
        Log.d(logTag, "addNewAccount");
        resetViews();
    }

    /**
     * A null profile changes nothing. The region text becomes null when there is no location or
     * its region name is empty.
     */
    @Override
    public void onProfileChanged(Profile p) {
        Log.d(logTag, "onProfileLoad");
        String r = null;
        if (p != null) {
            r = p.getLocation() != null && !TextUtils.isEmpty(p.getLocation().getRegionName()) ? p.getLocation().getRegionName() : null;
            region.setText(r);
            // The displayed name is the first name, plus a space and the surname only when the
            // surname is non-empty. For example, N and S give "N S", and N with an empty surname
            // gives just "N".
            String t = p.getName();
            if (!TextUtils.isEmpty(p.getSurname())) {
                t += " " + p.getSurname();
            }
            toolbarTitle.setText(t);
            name.setText(t);

            // The comparison ignores case, and the avatar is reloaded only when the address
            // differs from the last one loaded. Repeated profile updates with the same photo
            // therefore do not restart the image request.
            String photo = getString(R.string.base_uri) + p.getPhoto3();
            if (!photoUrl.equalsIgnoreCase(photo)) {
                photoUrl = photo;
                Log.d(logTag, "onProfileLoad reload image url " + photoUrl);
                loadAvatar(photoUrl);
            }
        }
    }


    @Override
    protected void onAccountAdded() {
        super.onAccountAdded();
        Log.d(logTag, "onAccountAdded");
    }

    @Override
    protected void onAccountAddedAfterResume() {
        super.onAccountAddedAfterResume();
        Log.d(logTag, "onAccountAddedAfterResume " + getIntent().getExtras());

        // The profile fragment is attached only from this callback, with the launching intent's
        // extras as its arguments.
        attachContent();
    }

    @Override
    protected void applyStatusBarColor() {
        // Skips the base class status bar coloring.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the drawer selection is already set when the base class
        // setup runs.
        setSelectedItem(8);
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate savedInstanceState=" + savedInstanceState);
        setContentView(R.layout.a_profile);

        // Must follow setContentView, because setupScreen looks up views in the inflated layout.
        setupScreen();

        // On first creation the views are reset and the layout listener is registered. On
        // recreation no reset or animation happens, and the saved values are applied directly
        // instead.
        if (savedInstanceState == null) {
            resetViews();
            image.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            contentShown = savedInstanceState.getBoolean("content_shown", false);
            photoUrl = savedInstanceState.getString("photo_url");
            // The key, spelling included, must match the one written in onSaveInstanceState.
            toolbarTitle.setAlpha(savedInstanceState.getFloat("title_apha", 0));
            if (!TextUtils.isEmpty(photoUrl))
                loadAvatar(photoUrl);
            name.setText(savedInstanceState.getCharSequence("name"));
            region.setText(savedInstanceState.getCharSequence("region"));
        }
    }

    /**
     * verticalOffset is 0 when the app bar is fully expanded and grows negative as it collapses,
     * so maxScroll is the collapsing toolbar's still-visible height. The title fades in once that
     * height drops below twice the minimum height. For example, with height 600 and minimum 112,
     * the threshold is 224: an offset of -400 leaves 200 and shows the title, while -300 leaves
     * 300 and hides it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = collapsingToolbar.getHeight() + verticalOffset;
        int minimumHeight = ViewCompat.getMinimumHeight(collapsingToolbar) * 2;

        if (maxScroll < minimumHeight) {
            toolbarTitle.animate().alpha(1).setDuration(animDuration);
        } else {
            toolbarTitle.animate().alpha(0).setDuration(animDuration);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(logTag, "onSaveInstanceState");
        // Each key written here is read back in onCreate when savedInstanceState is non-null.
        outState.putBoolean("content_shown", contentShown);
        outState.putFloat("title_apha", toolbarTitle.getAlpha());
        outState.putString("photo_url", photoUrl);
        outState.putCharSequence("name", name.getText());
        outState.putCharSequence("region", region.getText());

    }

    /**
     * Binds the views and registers this activity for app bar offset changes. When an account
     * exists, its name fills the title and name fields before any profile arrives.
     */
    @Override
    protected void setupScreen() {
        super.setupScreen();
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        ViewCompat.setElevation(appBar, getResources().getDimension(R.dimen.default_toolbar_elevation));


        toolbarTitle = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        if (AccountHelper.hasAccount(this)) {
            Account a = AccountHelper.getAccount(this);
            String userName = a.name;
            toolbarTitle.setText(userName);
            name.setText(userName);
        }
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        region = (TextView) findViewById(R.id.region);
        avatar = (ImageView) findViewById(R.id.avatar);
        image = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button stays hidden until showFab is called.
        fab.setVisibility(View.INVISIBLE);
        fab.setOnClickListener(new ProfileClickListener(this));

        content = findViewById(R.id.content);

        progressBar.setVisibility(View.INVISIBLE);

    }
}
