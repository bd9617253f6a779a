/*
 * Parcelable.Creator behind MessagePost.CREATOR. It rebuilds each message through the Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MessagePostCreator implements Parcelable.Creator {
    @Override
    public MessagePost createFromParcel(Parcel in) {
        return new MessagePost(in);
    }

    @Override
    public MessagePost[] newArray(int size) {
        return new MessagePost[size];
    }
}
