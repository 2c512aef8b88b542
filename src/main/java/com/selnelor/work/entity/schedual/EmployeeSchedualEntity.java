/*
 * Pairs a date string with a schedual string for one employee and passes them through a Parcel.
 * writeToParcel writes date and then schedual, and readFromParcel reads them in that order.
 * CREATOR calls the protected Parcel constructor, which delegates to readFromParcel.
 */
package com.selnelor.work.entity.schedual;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 员工排班
 */
public class EmployeeSchedualEntity implements Parcelable{
	private String date;//日期
	/**
	 * Stored as a free string. The code does not parse it.
	 */
	private String schedual;
	
	public EmployeeSchedualEntity() {
		super();
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getSchedual() {
		return schedual;
	}
	public void setSchedual(String schedual) {
		this.schedual = schedual;
	}
	
	@Override
	public String toString() {
		return "EmployeeSchedualEntity [date=" + date + ", schedual="
				+ schedual + "]";
	}
	
	/**
	 * Android uses this static field to rebuild the entries that SchedualEntity reads with
	 * readList.
	 */
	public static final Parcelable.Creator<EmployeeSchedualEntity> CREATOR = new Creator<EmployeeSchedualEntity>() {
		
		@Override
		public EmployeeSchedualEntity[] newArray(int size) {
			return new EmployeeSchedualEntity[size];
		}
		
		@Override
		public EmployeeSchedualEntity createFromParcel(Parcel source) {
			return new EmployeeSchedualEntity(source);
		}
	};

	protected EmployeeSchedualEntity(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * The read order must mirror writeToParcel. Since both values are strings, a swap would pass
	 * unnoticed.
	 */
	public void readFromParcel(Parcel source) {
		date = source.readString();
		schedual = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(schedual);
	}
}
