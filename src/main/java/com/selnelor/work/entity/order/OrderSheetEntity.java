/*
 * Holds a date and a string of booking times, and splits that string into an array on demand; only
 * date and orderTime pass through the Parcel, and the array is rebuilt on the receiving side.
 */
package com.selnelor.work.entity.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OrderSheetEntity implements Parcelable {
	private String date;
	private String[] orderTimeArray;
	private String orderTime;

	public static final Parcelable.Creator<OrderSheetEntity> CREATOR = new Parcelable.Creator<OrderSheetEntity>() {
		public OrderSheetEntity createFromParcel(Parcel source) {
			return new OrderSheetEntity(source);
		}

		public OrderSheetEntity[] newArray(int size) {
			return new OrderSheetEntity[size];
		}
	};

	public OrderSheetEntity() {

	}

	protected OrderSheetEntity(Parcel in) {
		date = in.readString();
		orderTime = in.readString();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * The first time orderTime is non-empty, it is split on ", " and the result is cached. So
	 * "09:00, 10:00" gives two entries while "09:00,10:00" gives one. If orderTime is null or
	 * empty and nothing has been cached yet, this returns null.
	 */
	public String[] getOrderTimeArray() {
		if (orderTimeArray == null && !TextUtils.isEmpty(orderTime)) {
			orderTimeArray = orderTime.split(", ");
		}
		return orderTimeArray;
	}

	@Override
	public String toString() {
		return "OrderSheetEntity [date=" + date + ", orderTime=" + orderTime
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(orderTime);
	}
}
