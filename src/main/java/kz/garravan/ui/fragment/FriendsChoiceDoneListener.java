/*
 * Completes multi-choice picking: returns the adapter's selected ids under "friends_ids" with
 * RESULT_OK and finishes the host activity.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FriendsChoiceDoneListener implements View.OnClickListener {

    final FriendsChoiceFragment fragment;

    FriendsChoiceDoneListener(FriendsChoiceFragment f) {

        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("friends_ids", fragment.adapter.getSelectedIds());
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }
}
