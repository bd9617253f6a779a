/*
 * Entry screen for choosing how to sign in: the email form, Facebook, VKontakte or registration. A
 * social login yields a provider token, which is stored in the token field and then exchanged for
 * a server token by TokenLoaderCallbacks, using loader 1 for VKontakte and loader 2 for Facebook.
 * Once a profile is loaded, onProfileLoaded builds the account and hands it to the host callbacks.
 * The Facebook callback manager is created in onActivityCreated and must exist before any activity
 * result arrives, because onActivityResult forwards every result to it.
 */
package kz.garravan.ui.fragment;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.vk.sdk.VKSdk;

import java.util.Arrays;

import kz.garravan.R;
import kz.garravan.account.GarravanAccount;
import kz.garravan.ui.activity.RegistrationActivity;
import kz.garravan.util.AppUtils;

/**
 * Provides initial point of authentication for user. User can to use several
 * services to login. He also can open the registration form.
 */
public class LoginChoiceFragment extends BaseFragment {

    /** The facebook manager. */
    private CallbackManager facebookManager;

    /**
     * On facebook token loaded.
     * 
     * @param facebookToken the token
     */
    final void onFacebookTokenLoaded(String facebookToken) {
        Log.d(TAG, "onFacebookTokenLoaded");
        // The token must be stored before the loader starts, because
        // TokenLoaderCallbacks.onCreateLoader reads it from this field.
        this.token = facebookToken;
        // restartLoader discards any earlier loader with id 2, so each new Facebook token starts a
        // fresh exchange instead of reusing an old result.
        getLoaderManager().restartLoader(2, null,
                tokenCallbacks);
    }

    /**
     * Display facebook login form.
     */
    final void displayFacebookLogin() {
        Log.d(TAG, "displayFacebookLogin");

        // Requests the read permissions listed in the facebook_permissions array; the result comes
        // back through onActivityResult and facebookManager.
        LoginManager.getInstance().logInWithReadPermissions(LoginChoiceFragment.this,
                Arrays.asList(getResources().getStringArray(R.array.facebook_permissions)));
    }

    /**
     * Display vkontakte login form.
     */
    final void displayVkontakteLogin() {
        String[] scope = getActivity().getResources().getStringArray(R.array.vkontakte_permissions);
        // The VKontakte SDK is started against the activity rather than the fragment; the
        // resulting token is handled by onVkontakteTokenLoaded.
        VKSdk.login(getActivity(), scope);
    }

    /**
     * Opens the user registration screen.
     */
    final void openRegistration() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegistrationActivity.class);
        // Request code 1 marks the registration screen, and its result also reaches
        // facebookManager in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * On selected facebook or vkontakte form.
     * 
     * @param id
     *            the id
     * @param title
     *            the title
     */
    @Override
    protected void onProfileLoaded(long id, String title) {
        Account account = new GarravanAccount(title);
        // The social token and the server token go in as the second and third arguments, followed
        // by the profile user id.
        callbacks.onAccountReady(account, token, getServerToken(), id);
    }

    /**
     * On vkontakte token loaded.
     * 
     * @param vkontankteToken the token
     */
    public void onVkontakteTokenLoaded(String vkontankteToken) {
        Log.d(TAG, "onVkontanteTokenLoaded");
        // As with Facebook, the token is stored first; loader id 1 selects the VKontakte branch in
        // TokenLoaderCallbacks and its error message in TokenErrorRunnable.
        this.token = vkontankteToken;
        getLoaderManager().restartLoader(1, null,
                tokenCallbacks);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle arg0) {
        super.onActivityCreated(arg0);
        facebookManager = CallbackManager.Factory.create();
        // Registration links the SDK to FacebookLoginCallback; without it, the results forwarded
        // in onActivityResult would reach no handler.
        LoginManager.getInstance().registerCallback(facebookManager, new FacebookLoginCallback(this));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult");
        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_login_choice, container, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View signInButton = view.findViewById(R.id.sign_in_button);
        // Sign-in only asks the host to show the email form; the other three buttons start
        // Facebook login, VKontakte login and registration.
        signInButton.setOnClickListener(new SignInClickListener(this));

        TextView orTextView = (TextView)view.findViewById(R.id.or);
        AppUtils.applyFont(orTextView, "fonts/lobster.ttf");

        View fbButton = view
                .findViewById(R.id.sign_in_facebook_button);
        fbButton.setOnClickListener(new FacebookClickListener(this));

        View vkButton = view
                .findViewById(R.id.sign_in_vkontakte_button);
        vkButton.setOnClickListener(new VkontakteClickListener(this));

        View signUpButton = view.findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(new SignUpClickListener(this));
    }

    /**
     * Provider token from the latest Facebook or VKontakte login; package-private so that
     * TokenLoaderCallbacks can read it when it creates the exchange loader.
     */
    String token;
    final static String TAG = LoginChoiceFragment.class.getSimpleName();
    /**
     * A single callbacks instance serves both loader ids 1 and 2.
     */
    private LoaderManager.LoaderCallbacks tokenCallbacks = new  TokenLoaderCallbacks(this);
}
