/*
 * Parcelable.Creator behind EventPhoto.CREATOR. It builds each photo through the Parcel
 * constructor and allocates EventPhoto arrays of the requested size.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EventPhotoCreator implements Parcelable.Creator {
	@Override
	public EventPhoto createFromParcel(Parcel parcel) {
		return new EventPhoto(parcel);
	}

	@Override
	public EventPhoto[] newArray(int size) {
		return new EventPhoto[size];
	}
}
