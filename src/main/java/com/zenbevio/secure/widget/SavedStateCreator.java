package com.zenbevio.secure.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds LLDatePicker.SavedState from a parcel and allocates typed
 * arrays of it, as Parcelable restoration requires.
 */
class SavedStateCreator implements Parcelable.Creator<LLDatePicker.SavedState> {
	@Override
	public LLDatePicker.SavedState createFromParcel(Parcel parcel) {
		return new LLDatePicker.SavedState(parcel);
	}

	@Override
	public LLDatePicker.SavedState[] newArray(int size) {
		return new LLDatePicker.SavedState[size];
	}
}
