/*
 * Parcelable pair of strings; writeToParcel and createFromParcel must keep title before value, or
 * the two fields swap on arrival.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One title/value row of a project or product detail.
 */
public class DetailDataEntity implements Parcelable {
	/**
	 * There are no setters, so nothing in this class fills these fields outside the parcel path.
	 */
	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<DetailDataEntity> CREATOR = new Parcelable.Creator<DetailDataEntity>() {
		@Override
		public DetailDataEntity createFromParcel(Parcel in) {
			DetailDataEntity e = new DetailDataEntity();
			// A null string written with writeString comes back as null from readString.
			e.title = in.readString();
			e.value = in.readString();
			return e;
		}

		@Override
		public DetailDataEntity[] newArray(int size) {
			return new DetailDataEntity[size];
		}
	};
}
