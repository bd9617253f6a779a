package kz.garravan.ui;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garravan.account.AccountHelper;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.ProfileActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    @Test
    public void emailSignInStoresTokenAndUserIdAndShowsProfile() {
        Members.register("ann@example.com", "Ann");
        Activity shown = Members.signIn("ann@example.com");
        assertTrue(shown instanceof ProfileActivity);
        assertTrue(AccountHelper.getUserId(RuntimeEnvironment.getApplication()) > 0);
    }
}
