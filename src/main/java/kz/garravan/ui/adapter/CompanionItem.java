/*
 * Header data for one companion, read from the cursor's current row. Equality and hashing use
 * userId, name and photoUrl together.
 */
package kz.garravan.ui.adapter;

import android.database.Cursor;
import android.text.TextUtils;

public class CompanionItem {

    public String name;
    public String photoUrl;
    public long userId;

    public CompanionItem(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String surname = cursor.getString(cursor.getColumnIndex("surname"));
        // With name N and surname S the display name is "N S". A null or empty surname leaves just
        // N.
        if (!TextUtils.isEmpty(surname)) {
            this.name = name +" " + surname;
        } else {
            this.name = name;
        }

        // CompanionCursorAdapter appends this path to the base_uri resource when it loads the
        // photo.
        this.photoUrl = cursor.getString(cursor.getColumnIndex("photo_3"));
        this.userId = cursor.getLong(cursor.getColumnIndex("companion_user_id"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompanionItem that = (CompanionItem) o;

        if (userId != that.userId) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(photoUrl != null ? !photoUrl.equals(that.photoUrl) : that.photoUrl != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
        // Folds the 64-bit userId into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }
}
