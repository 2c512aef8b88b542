/*
 * Describes one project entry with two names, a score, an amount, an id and a list of
 * TechnicianEntity items, and carries them through an Android Parcel. writeToParcel and
 * readFromParcel share one fixed field order, which differs from the order the fields are declared
 * in, so the two must be changed together. toString lists every field.
 */
package com.selnelor.work.entity.expend;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.order.TechnicianEntity;

import java.util.ArrayList;

/**
 * 护理项目信息
 * 
 */
public class NurseProjectEntity implements Parcelable {
	private String name;
	private String storeProjectName;
	private float amount;
	private float score;
	private String projectId;
	private ArrayList<TechnicianEntity> employeePoList;

	public static final Parcelable.Creator<NurseProjectEntity> CREATOR = new Parcelable.Creator<NurseProjectEntity>() {
		public NurseProjectEntity createFromParcel(Parcel source) {
			return new NurseProjectEntity(source);
		}

		public NurseProjectEntity[] newArray(int size) {
			return new NurseProjectEntity[size];
		}
	};

	public NurseProjectEntity() {
	}

	protected NurseProjectEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The order is name, storeProjectName, score, amount, technician list, projectId. Reading
	 * amount before score, as the fields are declared, would swap the two floats and raise no
	 * error, since both are plain floats.
	 */
	public void readFromParcel(Parcel in) {
		name = in.readString();
        storeProjectName = in.readString();
		score = in.readFloat();
		amount = in.readFloat();

		// A fresh list is made so that items are appended to an empty list rather than to one left
		// over from an earlier read.
		employeePoList = new ArrayList<TechnicianEntity>();
		in.readList(employeePoList, TechnicianEntity.class.getClassLoader());
		projectId = in.readString();
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getStoreProjectName() {
        return storeProjectName;
    }

    public void setStoreProjectName( String storeProjectName ) {
        this.storeProjectName = storeProjectName;
    }

    public float getScore() {
		return score;
	}

	public void setScore( float score ) {
		this.score = score;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount( float amount ) {
		this.amount = amount;
	}

	public ArrayList<TechnicianEntity> getEmployeePoList() {
		return employeePoList;
	}

	public void setEmployeePoList( ArrayList<TechnicianEntity> emps ) {
		this.employeePoList = emps;
	}

    @Override
    public String toString() {
        return "NurseProjectEntity [name=" + name + ", projectId=" + projectId
                + ", storeProjectName="+storeProjectName+", score=" + score + ", amount=" + amount + ", employeePoList="
                + employeePoList + "]";
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror readFromParcel step for step; the technician list goes through writeList, so
		// each item must be a type the Parcel can write.
		dest.writeString(name);
		dest.writeString(storeProjectName);
		dest.writeFloat(score);
		dest.writeFloat(amount);
		dest.writeList(employeePoList);
		dest.writeString(projectId);
	}
}
