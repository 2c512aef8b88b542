/*
 * Parcelable customer group, also nested inside CustomerEntity parcels, with setters for both
 * fields. writeToParcel and createFromParcel must keep id before name, because reads mirror the
 * write order.
 */
package com.selnelor.work.entity.customer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 顾客分组
 */
public class GroupEntity implements Parcelable {
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The long id is written with writeLong and must be read with readLong; any other width
		// would shift every later field.
		dest.writeLong(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<GroupEntity> CREATOR = new Parcelable.Creator<GroupEntity>() {
		@Override
		public GroupEntity createFromParcel(Parcel in) {
			GroupEntity e = new GroupEntity();
			e.id = in.readLong();
			e.name = in.readString();
			return e;
		}

		@Override
		public GroupEntity[] newArray(int size) {
			return new GroupEntity[size];
		}
	};
}
