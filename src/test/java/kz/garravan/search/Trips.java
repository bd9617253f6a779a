package kz.garravan.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kz.garravan.domain.model.Route;
import kz.garravan.domain.remote.RouteApi;
import kz.garravan.support.Members;

/** Test support: weekly trips made through the app's own calls, and the rows of the lists that show trips. */
final class Trips {

    private Trips() {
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
        return new RouteApi(Members.app()).insertRoute(r).getRouteId();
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

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
