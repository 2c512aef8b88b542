/*
 * Bundles a nurse achievement list and a bill achievement list and passes both through a Parcel,
 * nurse list first. Both lists are null until they are set.
 */
package com.selnelor.work.entity.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AchievementDetailEntity implements Parcelable{

	private List<NurseAchievementEntity> nurseAchievements;
	
	private List<BillAchievementEntity> billAchievements;

	public List<NurseAchievementEntity> getNurseAchievements() {
		return nurseAchievements;
	}

	public void setNurseAchievements(
			List<NurseAchievementEntity> nurseAchievements) {
		this.nurseAchievements = nurseAchievements;
	}

	public List<BillAchievementEntity> getBillAchievements() {
		return billAchievements;
	}

	public void setBillAchievements(List<BillAchievementEntity> billAchievements) {
		this.billAchievements = billAchievements;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element as a tagged value and writes a null list as a marker, so
		// readArrayList below gives back null for it.
		dest.writeList(this.nurseAchievements);
		dest.writeList(this.billAchievements);
	}
	
	public static final Creator<AchievementDetailEntity> CREATOR = new Creator<AchievementDetailEntity>() {
		
		@Override
		public AchievementDetailEntity[] newArray(int size) {
			return new AchievementDetailEntity[size];
		}
		
		@Override
		public AchievementDetailEntity createFromParcel(Parcel in) {
			AchievementDetailEntity info = new AchievementDetailEntity();
			// Lists are read in write order, and each read uses its element class's loader so the
			// Parcelable entries can be rebuilt. The result is always an ArrayList, whatever List
			// type was written.
			info.setNurseAchievements(in.readArrayList(NurseAchievementEntity.class.getClassLoader()));
			info.setBillAchievements(in.readArrayList(BillAchievementEntity.class.getClassLoader()));
			return info;
		}
	};

	@Override
	public String toString() {
		return "AchievementDetailEntity [nurseAchievements="
				+ nurseAchievements + ", billAchievements=" + billAchievements
				+ "]";
	}
	
	
	
}
