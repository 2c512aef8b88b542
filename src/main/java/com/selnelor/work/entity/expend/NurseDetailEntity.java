/*
 * Holds a list of NurseProjectEntity items and moves it through an Android Parcel. writeToParcel
 * writes the list, and the Parcel constructor calls readFromParcel to read it back into a new
 * list.
 */
package com.selnelor.work.entity.expend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 护理详情信息
 * 
 */
public class NurseDetailEntity implements Parcelable {
    private ArrayList<NurseProjectEntity> nurseProjects;

	public static final Parcelable.Creator<NurseDetailEntity> CREATOR = new Parcelable.Creator<NurseDetailEntity>() {
		public NurseDetailEntity createFromParcel(Parcel source) {
			return new NurseDetailEntity(source);
		}

		public NurseDetailEntity[] newArray(int size) {
			return new NurseDetailEntity[size];
		}
	};

	public NurseDetailEntity() {
	}

	protected NurseDetailEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Replaces any current list with a new one before filling it, so calling this on an existing
	 * object drops the old list; the class loader lets each item be rebuilt as a
	 * NurseProjectEntity.
	 */
	public void readFromParcel(Parcel in) {
		nurseProjects = new ArrayList<NurseProjectEntity>();
		in.readList(nurseProjects, NurseProjectEntity.class.getClassLoader());
	}

	public ArrayList<NurseProjectEntity> getNurseProjectList() {
		return nurseProjects;
	}

	public void setNurseProjectList( ArrayList<NurseProjectEntity> nurseProjectList ) {
        this.nurseProjects = nurseProjectList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeList(nurseProjects);
	}
}
