/*
 * Parcelable name and amount pair for one purchased or recharged card; BillSignEntity stores these
 * in buyCards.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购买/充值的卡
 */
public class BillProjectEntity implements Parcelable {
	private String name;
	private float money;

	public String getName() {
		return name;
	}

	public float getMoney() {
		return money;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is name then money, and createFromParcel reads them in that order;
		// reordering only one side shifts every value read.
		dest.writeString(name);
		dest.writeFloat(money);
	}

	public static final Parcelable.Creator<BillProjectEntity> CREATOR = new Parcelable.Creator<BillProjectEntity>() {
		@Override
		public BillProjectEntity createFromParcel(Parcel in) {
			BillProjectEntity e = new BillProjectEntity();
			e.name = in.readString();
			e.money = in.readFloat();
			return e;
		}

		@Override
		public BillProjectEntity[] newArray(int size) {
			return new BillProjectEntity[size];
		}
	};
}
