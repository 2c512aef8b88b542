/*
 * Holds one nurse service achievement record: string ids for the record, the project and the
 * nurse, a type label, score, times and total amounts, and the day and time it happened. It is
 * copied through a Parcel by matching write and read sequences.
 */
package com.selnelor.work.entity.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public class NurseAchievementEntity implements Parcelable{
	
	private String id;
	
	private String typeStr;
	
	private float score;
	
	private float times;
	
	/**
	 * Stored as given; score and times are not combined here to produce it.
	 */
	private float total;
	
	private String nurseProjectName;
	
	private String nurseProjectId;
	
	private String nurseId;
	
	private String nurseDay;
	
	private String nurseTime;
	
	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public String getNurseTime() {
		return nurseTime;
	}

	/**
	 * setNuseDay and getNuseDay, like this setter, work on the nurseDay and nurseTime fields,
	 * which the Parcel and toString use.
	 */
	public void setNurseTime(String nuseTime) {
		this.nurseTime = nuseTime;
	}

	public String getNuseDay() {
		return nurseDay;
	}

	public void setNuseDay(String nuseDay) {
		this.nurseDay = nuseDay;
	}

	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getTimes() {
		return times;
	}

	public void setTimes(float times) {
		this.times = times;
	}

	public String getNurseProjectName() {
		return nurseProjectName;
	}

	public void setNurseProjectName(String nurseProjectName) {
		this.nurseProjectName = nurseProjectName;
	}

	public String getNurseProjectId() {
		return nurseProjectId;
	}

	public void setNurseProjectId(String nurseProjectId) {
		this.nurseProjectId = nurseProjectId;
	}

	public String getNurseId() {
		return nurseId;
	}

	public void setNurseId(String nurseId) {
		this.nurseId = nurseId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is id, typeStr, score, times, project name, project id, nurseId, nurseDay,
		// nurseTime, then total last, even though total is declared among the other floats;
		// createFromParcel reads in the same order.
		dest.writeString(this.id);
		dest.writeString(this.typeStr);
		dest.writeFloat(this.score);
		dest.writeFloat(this.times);
		dest.writeString(this.nurseProjectName);
		dest.writeString(this.nurseProjectId);
		dest.writeString(this.nurseId);
		dest.writeString(this.nurseDay);
		dest.writeString(this.nurseTime);
		dest.writeFloat(this.total);
	}
	
	public static final Creator<NurseAchievementEntity> CREATOR = new Creator<NurseAchievementEntity>() {
		
		@Override
		public NurseAchievementEntity[] newArray(int size) {
			return new NurseAchievementEntity[size];
		}
		
		@Override
		public NurseAchievementEntity createFromParcel(Parcel in) {
			
			NurseAchievementEntity info = new NurseAchievementEntity();
			info.setId(in.readString());
			info.setTypeStr(in.readString());
			info.setScore(in.readFloat());
			info.setTimes(in.readFloat());
			info.setNurseProjectName(in.readString());
			info.setNurseProjectId(in.readString());
			info.setNurseId(in.readString());
			// The day is read before the time, matching the write of nurseDay before nurseTime;
			// swapping these two reads would exchange day and time.
			info.setNuseDay(in.readString());
			info.setNurseTime(in.readString());
			info.setTotal(in.readFloat());
			
			return info;
		}
	};

	@Override
	public String toString() {
		// The output labels nurseDay and nurseTime as nuseDay and nuseTime.
		return "NurseAchievementEntity [id=" + id + ", typeStr=" + typeStr
				+ ", score=" + score + ", times=" + times
				+ ", nurseProjectName=" + nurseProjectName
				+ ", nurseProjectId=" + nurseProjectId + ", nurseId="
				+ nurseId + ", nuseDay=" + nurseDay
				+ ", nuseTime=" + nurseTime + ", total="
				+ total + "]";
	}

}
