/*
 * Turns a user's state from UserDataClient into a display string: the online text, or the
 * last-visit text with the formatted date.
 */
package kz.garravan.domain.loader;

import android.content.Context;

import kz.garravan.R;
import kz.garravan.domain.model.UserState;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.util.AppUtils;

public class OnlineStatusLoader extends BaseProfileLoader {

    private UserDataClient repository;

    private long userId;

    public OnlineStatusLoader(Context context, long userId) {
        super(context);
        this.repository = new UserDataClient(context);
        this.userId = userId;
    }

    public String loadStatus() {
        String status = null;
        try {
            UserState state = repository.getUserState(userId);
            // The result is null when the state is null, when the user is offline with no last
            // visit date, or when the request throws.
            if (state != null) {
                if (state.isOnline()) {
                    status = getContext().getString(R.string.online);
                } else if (state.getLastVisitDate() != null) {
                    String date = AppUtils.formatDateTime(state.getLastVisitDate(), getContext());
                    // The formatted date is lower-cased before it is put into the last_visit
                    // string resource.
                    status = getContext().getString(R.string.last_visit, date.toLowerCase());
                }
            }
        } catch (Exception e) {
            handleException(e);
        }

        return status;
    }

    @Override
    public Object loadInBackground() {
        return loadStatus();
    }
}
