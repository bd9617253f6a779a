/*
 * Base AppCompat activity that supplies a shared progress dialog, routing of loader results,
 * toolbar setup, a status bar color from the theme and cancellation of Picasso requests on
 * destroy. Subclasses pass a finished loader to handleLoadResult. It reads the loader's error
 * flags and calls the empty onLoadUnauthorized or onLoadError hooks, which subclasses may
 * override. showProgress and hideProgress share one lazily created dialog. The application context
 * is always returned as TWApplication.
 */
package kz.garravan.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.TWApplication;
import kz.garravan.domain.loader.BaseSyncLoader;
import kz.garravan.util.AppUtils;

public abstract class BaseLoaderActivity extends AppCompatActivity {
    private static final String TAG = BaseLoaderActivity.class.getSimpleName();

    private Toolbar toolbar;
    /**
     * Created on the first showProgress and reused afterwards, so later calls only change the
     * message.
     */
    private ProgressDialog progressDialog = null;
    /**
     * hideProgress skips the dismiss while this flag is true.
     */
    private boolean stopped = false;

    public void showProgress(int msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(getString(msg));
        progressDialog.show();
    }

    protected void onLoadUnauthorized(Loader loader) { }

    protected void handleLoadResult(Loader loader) {
        // The loader must be a BaseSyncLoader, or the cast throws. An auth error takes precedence,
        // so a loader with both flags reaches only onLoadUnauthorized. A loader with neither flag
        // triggers no hook.
        if (((BaseSyncLoader)loader).getAuthError()) {
            onLoadUnauthorized(loader);
        } else if (((BaseSyncLoader)loader).getDataError()) {
            onLoadError(loader);
        }
    }

    protected void onLoadError(Loader loader) { }

    @Override
    public Context getApplicationContext() {
        // Callers receive the app's own type. getTwApplication reads super's value so that it does
        // not recurse into this override.
        return getTwApplication();
    }

    protected void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The color comes from the theme's colorPrimaryDark attribute, which is first resolved
            // to a resource id. Below Lollipop the status bar is left unchanged.
            getWindow().setStatusBarColor(getResources().getColor(AppUtils.resolveAttributeResId(getTheme(), R.attr.colorPrimaryDark)));
        }
    }

    protected void setupToolbar() {
        // The layout must contain R.id.toolbar. The container is optional and gets elevation only
        // when it is present.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View toolbarContainer = findViewById(R.id.toolbar_container);
        if (toolbarContainer != null) {
            ViewCompat.setElevation(toolbarContainer, getResources().getDimension(R.dimen.default_toolbar_elevation));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TWApplication getTwApplication() {
        return ((TWApplication)super.getApplicationContext());
    }

    public void hideProgress() {
        if ((progressDialog != null) && !stopped) {
            progressDialog.dismiss();
        }
    }

    public void closeActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass reaches this through super.onCreate, so a subclass that overrides
        // applyStatusBarColor changes the color for its own screen.
        applyStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels Picasso requests tagged with this activity, so their images are not delivered
        // after the activity is destroyed.
        com.squareup.picasso.Picasso.with(this).cancelTag(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen through closeActivity, which subclasses
            // can override.
            case android.R.id.home:
                closeActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void showLoadError() {
        Toast.makeText(this, R.string.http_load_error, Toast.LENGTH_SHORT).show();
    }

}
