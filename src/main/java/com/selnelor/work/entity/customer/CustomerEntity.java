/*
 * Parcelable customer that nests a GroupEntity. writeToParcel and createFromParcel walk the seven
 * fields in the same order, and that order must be kept in both methods when a field is added.
 */
package com.selnelor.work.entity.customer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 顾客. sex "1" is a man.
 */
public class CustomerEntity implements Parcelable {
	private String name;
	private String mobile;
	private String sex;
	private String picture;
	private GroupEntity group;
	private String customerCode;
	private String lastTimeDate;

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSex() {
		return sex;
	}

	public String getPicture() {
		return picture;
	}

	public GroupEntity getGroup() {
		return group;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getLastTimeDate() {
		return lastTimeDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(sex);
		dest.writeString(picture);
		// writeParcelable records the class name ahead of the group's own fields, and a null group
		// is written as a null marker, so a customer without a group still round-trips.
		dest.writeParcelable(group, flags);
		dest.writeString(customerCode);
		dest.writeString(lastTimeDate);
	}

	public static final Parcelable.Creator<CustomerEntity> CREATOR = new Parcelable.Creator<CustomerEntity>() {
		@Override
		public CustomerEntity createFromParcel(Parcel in) {
			CustomerEntity e = new CustomerEntity();
			e.name = in.readString();
			e.mobile = in.readString();
			e.sex = in.readString();
			e.picture = in.readString();
			// The GroupEntity class loader lets the class name written above be resolved when the
			// parcel is read.
			e.group = in.readParcelable(GroupEntity.class.getClassLoader());
			e.customerCode = in.readString();
			e.lastTimeDate = in.readString();
			return e;
		}

		@Override
		public CustomerEntity[] newArray(int size) {
			return new CustomerEntity[size];
		}
	};
}
