/*
 * Parcelable expense record holding a list of ProjectEntity items. The scalar fields go first and
 * the list last, in the same order for writing and reading.
 */
package com.selnelor.work.entity.expend;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.card.ProjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录. status 2 is confirmed.
 */
public class ExpenseEntity implements Parcelable {
	private long id;
	private String nurseDate;
	private String startTime;
	private String endTime;
	private int status;
	/**
	 * Starts empty rather than null, so a freshly built instance can be iterated at once;
	 * createFromParcel replaces it.
	 */
	private List<ProjectEntity> nurseProjects = new ArrayList<>();

	public long getId() {
		return id;
	}

	public String getNurseDate() {
		return nurseDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getStatus() {
		return status;
	}

	public List<ProjectEntity> getNurseProjects() {
		return nurseProjects;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(nurseDate);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(status);
		// writeTypedList writes the size and then each element's fields without a class name, so
		// the reader must supply the matching CREATOR. A null list is written as size -1.
		dest.writeTypedList(nurseProjects);
	}

	public static final Parcelable.Creator<ExpenseEntity> CREATOR = new Parcelable.Creator<ExpenseEntity>() {
		@Override
		public ExpenseEntity createFromParcel(Parcel in) {
			ExpenseEntity e = new ExpenseEntity();
			e.id = in.readLong();
			e.nurseDate = in.readString();
			e.startTime = in.readString();
			e.endTime = in.readString();
			e.status = in.readInt();
			// createTypedArrayList reads the size and rebuilds each item with
			// ProjectEntity.CREATOR; a size of -1 yields null.
			e.nurseProjects = in.createTypedArrayList(ProjectEntity.CREATOR);
			return e;
		}

		@Override
		public ExpenseEntity[] newArray(int size) {
			return new ExpenseEntity[size];
		}
	};
}
