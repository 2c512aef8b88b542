/*
 * Describes a schedule: start and end time strings, a flag saying whether the end falls on the
 * next day, three shift labels and a list of EmployeeSchedualEntity entries. It travels through a
 * Parcel. writeToParcel and readFromParcel handle the same seven fields in the same order, and
 * CREATOR builds instances through the protected Parcel constructor. The shifts list is written
 * element by element, so its entries depend on EmployeeSchedualEntity's own parceling.
 */
package com.selnelor.work.entity.schedual;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 排班信息
 */
public class SchedualEntity implements Parcelable{
	private String startTime;
	private String endTime;
	/**
	 * Read alongside endTime. For example, a start of 22:00 with an end of 06:00 only makes sense
	 * when this flag is true. The class itself never compares the times.
	 */
	private boolean endTimeIsNextDay;
	private String morningShift;
	private String afternoonShift;
	private String eveningShift;
	private ArrayList<EmployeeSchedualEntity> shifts;
	
	public SchedualEntity() {
		super();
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
	public boolean isEndTimeIsNextDay() {
		return endTimeIsNextDay;
	}
	public void setEndTimeIsNextDay(boolean endTimeIsNextDay) {
		this.endTimeIsNextDay = endTimeIsNextDay;
	}
	public String getMorningShift() {
		return morningShift;
	}
	public void setMorningShift(String morningShift) {
		this.morningShift = morningShift;
	}
	public String getAfternoonShift() {
		return afternoonShift;
	}
	public void setAfternoonShift(String afternoonShift) {
		this.afternoonShift = afternoonShift;
	}
	public String getEveningShift() {
		return eveningShift;
	}
	public void setEveningShift(String eveningShift) {
		this.eveningShift = eveningShift;
	}
	public ArrayList<EmployeeSchedualEntity> getShifts() {
		return shifts;
	}
	public void setShifts(ArrayList<EmployeeSchedualEntity> shifts) {
		this.shifts = shifts;
	}
	
	@Override
	public String toString() {
		return "SchedualEntity [startTime=" + startTime + ", endTime="
				+ endTime + ", endTimeIsNextDay=" + endTimeIsNextDay
				+ ", morningShift=" + morningShift + ", afternoonShift="
				+ afternoonShift + ", eveningShift=" + eveningShift
				+ ", shifts=" + shifts + "]";
	}
	
	public static final Parcelable.Creator<SchedualEntity> CREATOR = new Creator<SchedualEntity>() {
		
		@Override
		public SchedualEntity[] newArray(int size) {
			return new SchedualEntity[size];
		}
		
		@Override
		public SchedualEntity createFromParcel(Parcel source) {
			return new SchedualEntity(source);
		}
	};
	
	protected SchedualEntity(Parcel source) {
		readFromParcel(source);
	}
	/**
	 * The order is startTime, endTime, flag, morning, afternoon, evening, shifts. It must match
	 * writeToParcel exactly, because Parcel reads by position only.
	 */
	public void readFromParcel(Parcel source) {
		startTime = source.readString();
		endTime = source.readString();
		// Only an int equal to 1 yields true.
		endTimeIsNextDay = (source.readInt() == 1);
		morningShift = source.readString();
		afternoonShift = source.readString();
		eveningShift = source.readString();
		// readList appends into an existing list, so a fresh one is created first. shifts is
		// therefore never null after reading. The class loader of EmployeeSchedualEntity lets each
		// element be rebuilt through its CREATOR.
		shifts = new ArrayList<EmployeeSchedualEntity>();
		source.readList(shifts, EmployeeSchedualEntity.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(startTime);
		dest.writeString(endTime);
		// The boolean is written as 1 or 0 to match the read side.
		dest.writeInt(endTimeIsNextDay ? 1 : 0);
		dest.writeString(morningShift);
		dest.writeString(afternoonShift);
		dest.writeString(eveningShift);
		// writeList tags each element with its type, so every entry must be parcelable.
		// EmployeeSchedualEntity satisfies this.
		dest.writeList(shifts);
	}
	
}
