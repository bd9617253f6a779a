package kz.garravan.search;

import android.accounts.AccountManager;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.RequestPost;
import kz.garravan.domain.model.Route;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.domain.remote.RouteApi;
import kz.garravan.host.Host;
import kz.garravan.support.Members;

/** Test support: trips and ride requests made through the app's own calls, and the lists that show them. */
final class Trips {

    private Trips() {
    }

    /** The signed-in member offers a one-time trip as a driver, Almaty to Astana, tomorrow; returns its id. */
    static long offer(double price) {
        Route r = new Route();
        r.setDriver(true);
        r.setStartpointName("Almaty");
        r.setStartpointx(43.2383);
        r.setStartpointy(76.9456);
        r.setEndpointName("Astana");
        r.setEndpointx(51.1605);
        r.setEndpointy(71.4704);
        r.setStartDateTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        r.setReward(price);
        return new RouteApi(app()).insertRoute(r).getRouteId();
    }

    /** The signed-in member offers a weekly trip as a driver, Astana to Almaty, on the days given (1 = Monday). */
    static long offerWeekly(String weekdays) {
        Route r = new Route();
        r.setDriver(true);
        r.setPeriodical(true);
        r.setWeekDays(weekdays);
        r.setStartTime("08:00");
        r.setStartpointName("Astana");
        r.setStartpointx(51.1605);
        r.setStartpointy(71.4704);
        r.setEndpointName("Almaty");
        r.setEndpointx(43.2383);
        r.setEndpointy(76.9456);
        return new RouteApi(app()).insertRoute(r).getRouteId();
    }

    /** The signed-in member asks, as a passenger, to join the trip; returns the request's id. */
    static long ask(long routeId, String note) {
        return new RequestClient(app()).postRequest(routeId, new RequestPost(note, 0)).getRequestId();
    }

    /** Drops the account that set up the data and signs the member in on the screens. */
    static void signIn(String email) {
        AccountManager.get(app()).removeAccountExplicitly(AccountHelper.getAccount(app()));
        Members.signIn(email);
    }

    /** The list of the top screen's fragment of the class. */
    static RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + Host.top());
    }

    /** The shown row of the list whose view with the id has the text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** The app of the running test (each test gets its own). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
