/*
 * Rebuilds EventInvite objects from a Parcel for the CREATOR field by calling the Parcel
 * constructor, and allocates EventInvite arrays of the requested size.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EventInviteCreator implements Parcelable.Creator {
	@Override
	public EventInvite createFromParcel(Parcel in) {
		return new EventInvite(in);
	}

	@Override
	public EventInvite[] newArray(int size) {
		return new EventInvite[size];
	}
}
