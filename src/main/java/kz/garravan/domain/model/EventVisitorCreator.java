/*
 * Parcelable.Creator behind EventVisitor.CREATOR. It builds each visitor with the Parcel
 * constructor and allocates arrays of the requested size.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EventVisitorCreator implements Parcelable.Creator {
	@Override
	public EventVisitor createFromParcel(Parcel in) {
		return new EventVisitor(in);
	}

	@Override
	public EventVisitor[] newArray(int size) {
		return new EventVisitor[size];
	}
}
