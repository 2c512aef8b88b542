/*
 * Holds a start and end time, a flag for whether the end falls on the next day, and a list of
 * OrderSheetEntity items, and carries them through an Android Parcel. The Parcel constructor and
 * writeToParcel share one field order: start, end, the flag as an int, then the list.
 */
package com.selnelor.work.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 订单具体的信息
 * 
 */
public class EmployeeOrderEntity implements Parcelable {
	/**
	 * 下次可预约开始时间
	 */
	private String startTime;
	/**
	 * 下次可预约结束时间
	 */
	private String endTime;
	/**
	 * 结束时间是否为次日
	 */
	private Boolean endTimeIsNextDay;
	/**
	 * 其他订单
	 */
	private ArrayList<OrderSheetEntity> orderSheets;

	public static final Parcelable.Creator<EmployeeOrderEntity> CREATOR = new Parcelable.Creator<EmployeeOrderEntity>() {
		public EmployeeOrderEntity createFromParcel(Parcel source) {
			return new EmployeeOrderEntity(source);
		}

		public EmployeeOrderEntity[] newArray(int size) {
			return new EmployeeOrderEntity[size];
		}
	};

	public EmployeeOrderEntity() {
	}

	protected EmployeeOrderEntity(Parcel in) {
		startTime = in.readString();
		endTime = in.readString();
		// The flag travels as 1 or 0, so a null flag is written as 0 and comes back as false: null
		// becomes 0 and then false, while true becomes 1 and then true.
		endTimeIsNextDay = in.readInt() == 1;
		orderSheets = new ArrayList<OrderSheetEntity>();
		in.readList(orderSheets, OrderSheetEntity.class.getClassLoader());
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns a Boolean object, which is null on an object built with the no-argument constructor
	 * until setEndTimeIsNextDay is called.
	 */
	public Boolean isEndTimeIsNextDay() {
		return endTimeIsNextDay;
	}

	public void setEndTimeIsNextDay(Boolean endTimeIsNextDay) {
		this.endTimeIsNextDay = endTimeIsNextDay;
	}

	public ArrayList<OrderSheetEntity> getOrderSheets() {
		return orderSheets;
	}

	public void setOrderSheets(ArrayList<OrderSheetEntity> orderSheets) {
		this.orderSheets = orderSheets;
	}

	@Override
	public String toString() {
		return "EmployeeOrderEntity [startTime=" + startTime + ", endTime="
				+ endTime + ", endTimeIsNextDay=" + endTimeIsNextDay
				+ ", orderSheets=" + orderSheets + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(startTime);
		dest.writeString(endTime);
		if (endTimeIsNextDay == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(endTimeIsNextDay ? 1 : 0);
		}
		dest.writeList(orderSheets);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
