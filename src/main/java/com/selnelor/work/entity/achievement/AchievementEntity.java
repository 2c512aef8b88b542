/*
 * Holds one month's achievement summary, a month label plus nurse, bill and total amounts, and
 * copies it through a Parcel field by field.
 */
package com.selnelor.work.entity.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public class AchievementEntity implements Parcelable{

	/**月信息**/
	private String month;
	/**护理业绩明细*/
	private float nurseAchievement;
	/**开单业绩明细*/
	private float billAchievement;
	/**总业绩*/
	private float totalAchievement;
	/**
	 * @return the month
	 */
	public String getMonth() {
		return month;
	}
	/**
	 * @param month the month to set
	 */
	public void setMonth(String month) {
		this.month = month;
	}
	/**
	 * @return the nurseAchievement
	 */
	public float getNurseAchievement() {
		return nurseAchievement;
	}
	/**
	 * @param nurseAchievement the nurseAchievement to set
	 */
	public void setNurseAchievement(float nurseAchievement) {
		this.nurseAchievement = nurseAchievement;
	}
	/**
	 * @return the billAchievement
	 */
	public float getBillAchievement() {
		return billAchievement;
	}
	/**
	 * @param billAchievement the billAchievement to set
	 */
	public void setBillAchievement(float billAchievement) {
		this.billAchievement = billAchievement;
	}
	/**
	 * @return the totalAchievement
	 */
	public float getTotalAchievement() {
		return totalAchievement;
	}
	/**
	 * @param totalAchievement the totalAchievement to set
	 */
	public void setTotalAchievement(float totalAchievement) {
		// Total is stored as given, not derived: setting nurse to 100 and bill to 50 leaves total
		// at 0 until this setter is called.
		this.totalAchievement = totalAchievement;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is month, nurse, bill, total, and createFromParcel reads in exactly this
		// order; a Parcel has no field names, so swapping two lines would silently exchange the
		// two middle floats.
		dest.writeString(month);
		dest.writeFloat(nurseAchievement);
		dest.writeFloat(billAchievement);
		dest.writeFloat(totalAchievement);
	}
	
	public static final Creator<AchievementEntity> CREATOR = new Creator<AchievementEntity>() {
		
		@Override
		public AchievementEntity[] newArray(int size) {
			return new AchievementEntity[size];
		}
		
		@Override
		public AchievementEntity createFromParcel(Parcel in) {
			
			// Rebuilds the object through its public setters rather than a Parcel constructor, so
			// the class relies on its implicit no-arg constructor.
			AchievementEntity info = new AchievementEntity();
			info.setMonth(in.readString());
			info.setNurseAchievement(in.readFloat());
			info.setBillAchievement(in.readFloat());
			info.setTotalAchievement(in.readFloat());
			
			return info;
		}
	};
	
	
	@Override
	public String toString() {
		return "AchievementEntity [month=" + month + ", nurseAchievement="
				+ nurseAchievement + ", billAchievement=" + billAchievement
				+ ", totalAchievement=" + totalAchievement + "]";
	}
	
}
