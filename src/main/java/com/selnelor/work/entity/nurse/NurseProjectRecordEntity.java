/*
 * Parcelable project entry that nests a list of AchievementEntity. Its scalar fields and then the
 * list travel in the same order both ways.
 */
package com.selnelor.work.entity.nurse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Project of a nurse record. addProject 1 marks an added project.
 */
public class NurseProjectRecordEntity implements Parcelable {
	private String name;
	private String logoUrl;
	private int addProject;
	/**
	 * Empty for new instances; the parcel path replaces it with whatever createTypedArrayList
	 * returns.
	 */
	private List<AchievementEntity> achievements = new ArrayList<>();

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public int getAddProject() {
		return addProject;
	}

	public List<AchievementEntity> getAchievements() {
		return achievements;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(logoUrl);
		dest.writeInt(addProject);
		// Each achievement is flattened through its own writeToParcel without a class name, so the
		// reader must rebuild it with AchievementEntity.CREATOR.
		dest.writeTypedList(achievements);
	}

	public static final Parcelable.Creator<NurseProjectRecordEntity> CREATOR = new Parcelable.Creator<NurseProjectRecordEntity>() {
		@Override
		public NurseProjectRecordEntity createFromParcel(Parcel in) {
			NurseProjectRecordEntity e = new NurseProjectRecordEntity();
			e.name = in.readString();
			e.logoUrl = in.readString();
			e.addProject = in.readInt();
			e.achievements = in.createTypedArrayList(AchievementEntity.CREATOR);
			return e;
		}

		@Override
		public NurseProjectRecordEntity[] newArray(int size) {
			return new NurseProjectRecordEntity[size];
		}
	};
}
