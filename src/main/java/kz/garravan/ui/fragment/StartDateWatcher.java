/*
 * Keeps the filter fragment's startDate in step with the start-date field. When the start moves
 * past the end, it copies the start text into the end field.
 */
package kz.garravan.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import kz.garravan.util.AppUtils;

class StartDateWatcher implements TextWatcher {
    final EventsFilterFragment fragment;

    StartDateWatcher(EventsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            fragment.startDate = null;
        } else {
            fragment.startDate = AppUtils.parseDate(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //If mStartDate after mEndDate - set mEndDate to mStartDate
        if (fragment.startDate != null &&
                fragment.endDate != null &&
                fragment.startDate.after(fragment.endDate)) {
            Log.d(EventsFilterFragment.TAG, "mStarDate after mEndDate");
            // Setting the end field fires EndDateWatcher, which parses the same date into endDate,
            // and equal dates end the check. For example, with an end of 5 Mar, a new start of 10
            // Mar makes the end 10 Mar.
            fragment.endDateEdit.setText(s);
        }
    }
}
