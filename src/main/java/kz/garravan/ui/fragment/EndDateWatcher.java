/*
 * Keeps the filter fragment's endDate in step with the end-date field, and stops the end from
 * falling before the start by copying the start field's text over it.
 */
package kz.garravan.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;

import kz.garravan.util.AppUtils;

class EndDateWatcher implements TextWatcher {
    final EventsFilterFragment fragment;

    EndDateWatcher(EventsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field clears the end bound instead of parsing an empty string.
        if (TextUtils.isEmpty(s)) {
            fragment.endDate = null;
        } else {
            fragment.endDate = AppUtils.parseDate(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //If mEndDate before mStartDate - set mEndDate to mStartDate
        if (fragment.startDate != null &&
                fragment.endDate != null &&
                fragment.endDate.before(fragment.startDate)) {
            Log.d(EventsFilterFragment.TAG, "mEndDate before mStarDate");
            // Editing the Editable here re-runs this watcher. clear sets endDate to null, and
            // append parses the start text, so the nested afterTextChanged sees equal dates and
            // stops. For example, with a start of 10 Mar, a typed end of 5 Mar becomes 10 Mar.
            s.clear();
            s.append(fragment.startDateEdit.getText());
        }
    }
}
