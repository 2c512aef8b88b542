/*
 * Parcelable name and amount pair for one gifted product, kept in BillSignEntity's giftProducts
 * list and rebuilt through CREATOR.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赠送的商品
 */
public class BillGiftProductEntity implements Parcelable {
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
		// The order must match createFromParcel: the string first, then the float.
		dest.writeString(name);
		dest.writeFloat(money);
	}

	/**
	 * Each line type has its own CREATOR, because createTypedArrayList in BillSignEntity needs one
	 * that builds this exact class.
	 */
	public static final Parcelable.Creator<BillGiftProductEntity> CREATOR = new Parcelable.Creator<BillGiftProductEntity>() {
		@Override
		public BillGiftProductEntity createFromParcel(Parcel in) {
			BillGiftProductEntity e = new BillGiftProductEntity();
			e.name = in.readString();
			e.money = in.readFloat();
			return e;
		}

		@Override
		public BillGiftProductEntity[] newArray(int size) {
			return new BillGiftProductEntity[size];
		}
	};
}
