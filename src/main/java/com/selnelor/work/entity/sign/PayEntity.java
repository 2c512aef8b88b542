package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式
 */
public class PayEntity implements Parcelable {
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
		dest.writeString(name);
		dest.writeFloat(money);
	}

	public static final Parcelable.Creator<PayEntity> CREATOR = new Parcelable.Creator<PayEntity>() {
		@Override
		public PayEntity createFromParcel(Parcel in) {
			PayEntity e = new PayEntity();
			e.name = in.readString();
			e.money = in.readFloat();
			return e;
		}

		@Override
		public PayEntity[] newArray(int size) {
			return new PayEntity[size];
		}
	};
}
