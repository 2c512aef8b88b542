/*
 * Pairs a list of NurseProjectEntity items with an int status and passes both through an Android
 * Parcel, writing the list first and the status second; readFromParcel must read them in that same
 * order.
 */
package com.selnelor.work.entity.expend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 护理信息
 * 
 */
public class NurseEntity implements Parcelable {
    private ArrayList<NurseProjectEntity> nurseProjectList;
    private int status;

	public static final Parcelable.Creator<NurseEntity> CREATOR = new Parcelable.Creator<NurseEntity>() {
		public NurseEntity createFromParcel(Parcel source) {
			return new NurseEntity(source);
		}

		public NurseEntity[] newArray(int size) {
			return new NurseEntity[size];
		}
	};

	public NurseEntity() {
	}

	protected NurseEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * A new list is made on every call, and status is read only after the list, because Parcel
	 * values come back strictly in the order writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel in) {
		nurseProjectList = new ArrayList<NurseProjectEntity>();
		in.readList(nurseProjectList, NurseProjectEntity.class.getClassLoader());
		status = in.readInt();
	}

	public ArrayList<NurseProjectEntity> getNurseProjectList() {
		return nurseProjectList;
	}

	public void setNurseProjectList( ArrayList<NurseProjectEntity> nurseProjectList ) {
        this.nurseProjectList = nurseProjectList;
	}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeList(nurseProjectList);
	    dest.writeInt(status);
	}
}
