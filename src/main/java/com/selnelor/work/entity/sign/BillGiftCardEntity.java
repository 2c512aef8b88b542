/*
 * Parcelable name and amount pair that BillSignEntity keeps in its giftCards list.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 赠送的卡/项目
 */
public class BillGiftCardEntity implements Parcelable {
	private String name;
	/**
	 * The amount is a float, so values such as 0.1 are held only approximately.
	 */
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
		// The name is written before the money, and createFromParcel reads them in that order;
		// changing the order on only one side misreads the parcel.
		dest.writeString(name);
		dest.writeFloat(money);
	}

	public static final Parcelable.Creator<BillGiftCardEntity> CREATOR = new Parcelable.Creator<BillGiftCardEntity>() {
		@Override
		public BillGiftCardEntity createFromParcel(Parcel in) {
			BillGiftCardEntity e = new BillGiftCardEntity();
			e.name = in.readString();
			e.money = in.readFloat();
			return e;
		}

		@Override
		public BillGiftCardEntity[] newArray(int size) {
			return new BillGiftCardEntity[size];
		}
	};
}
