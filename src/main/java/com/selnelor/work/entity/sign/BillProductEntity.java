/*
 * Parcelable name and amount pair for one purchased product; BillSignEntity keeps a list of these
 * in buyProducts.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购买的商品
 */
public class BillProductEntity implements Parcelable {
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
		// The string is written before the float, in the same order that createFromParcel reads
		// them back; both sides must change together.
		dest.writeString(name);
		dest.writeFloat(money);
	}

	public static final Parcelable.Creator<BillProductEntity> CREATOR = new Parcelable.Creator<BillProductEntity>() {
		@Override
		public BillProductEntity createFromParcel(Parcel in) {
			BillProductEntity e = new BillProductEntity();
			e.name = in.readString();
			e.money = in.readFloat();
			return e;
		}

		@Override
		public BillProductEntity[] newArray(int size) {
			return new BillProductEntity[size];
		}
	};
}
