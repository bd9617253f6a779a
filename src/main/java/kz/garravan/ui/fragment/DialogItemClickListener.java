/*
 * Opens the chat screen for a tapped dialog row, reading the partner's id, name and photo from the
 * adapter's item at that position, which it reads as a Cursor.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import kz.garravan.util.IntentNavigator;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final DialogsFragment fragment;

    DialogItemClickListener(DialogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Cursor cursor = (Cursor) fragment.adapter.getItem(position);
        final long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        final String surname = cursor.getString(cursor.getColumnIndex("surname"));
        final String firstName = cursor.getString(cursor.getColumnIndex("name"));
        final String full_name;
        // The surname is appended only when it is non-empty: name "Aru" with surname "Bek" gives
        // "Aru Bek", while a null or empty surname gives just "Aru".
        if (!TextUtils.isEmpty(surname)) {
            full_name = firstName + " " + surname;
        } else {
            full_name = firstName;
        }
        // The photo_3 column supplies the avatar URL that is passed to the messages screen.
        final String photoUrl = cursor.getString(cursor.getColumnIndex("photo_3"));
        IntentNavigator.openMessages(fragment.getActivity(), userId, full_name, photoUrl);
    }
}
