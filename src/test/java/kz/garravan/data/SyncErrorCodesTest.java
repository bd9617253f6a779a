package kz.garravan.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.garravan.domain.loader.AuthTokenLoader;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static org.junit.Assert.assertEquals;

/** The reply codes of SyncRestService for errors, which the screens turn into sign-in or an error note. */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorCodesTest extends DataCase {

    /** A refused token replies 2 (plain actions and the event sync alike); another HTTP error replies 1. */
    @Test
    public void errorCodes() {
        member("ann@example.com", "Ann");
        assertEquals(1, run(SyncRestService.hideRouteIntent(app, reply, "hide", 999)));
        new AuthTokenLoader(app, "ann@example.com", Members.PASSWORD, "changed1").loadToken();
        assertEquals(2, run(SyncRestService.loadRoutesIntent(app, reply, "load", true)));
        assertEquals(2, run(SyncRestService.eventsLoadIntent(app, reply, "events")));
        assertEquals(2, run(SyncRestService.requestsArchiveIntent(app, reply, "archive", 10, 0)));
    }
}
