/*
 * Parcelable record that nests NurseProjectRecordEntity items, each of which nests
 * AchievementEntity items, so one writeToParcel call flattens three levels. Seven strings are
 * written first and the project list last, and createFromParcel reads them back in exactly that
 * order.
 */
package com.selnelor.work.entity.nurse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 护理记录. date is "yyyy-MM-dd HH:mm".
 */
public class NurseRecordEntity implements Parcelable {
	private String date;
	private String customerName;
	private String customerLogoUrl;
	private String nurseNo;
	private String orderNo;
	private String startTime;
	private String endTime;
	/**
	 * Empty for new instances; createFromParcel replaces it with the rebuilt list.
	 */
	private List<NurseProjectRecordEntity> nurseProjects = new ArrayList<>();

	public String getDate() {
		return date;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerLogoUrl() {
		return customerLogoUrl;
	}

	public String getNurseNo() {
		return nurseNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public List<NurseProjectRecordEntity> getNurseProjects() {
		return nurseProjects;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(date);
		dest.writeString(customerName);
		dest.writeString(customerLogoUrl);
		dest.writeString(nurseNo);
		dest.writeString(orderNo);
		dest.writeString(startTime);
		dest.writeString(endTime);
		// Each project writes its own fields and then its achievement list, so the whole tree ends
		// up in this one parcel.
		dest.writeTypedList(nurseProjects);
	}

	public static final Parcelable.Creator<NurseRecordEntity> CREATOR = new Parcelable.Creator<NurseRecordEntity>() {
		@Override
		public NurseRecordEntity createFromParcel(Parcel in) {
			NurseRecordEntity e = new NurseRecordEntity();
			e.date = in.readString();
			e.customerName = in.readString();
			e.customerLogoUrl = in.readString();
			e.nurseNo = in.readString();
			e.orderNo = in.readString();
			e.startTime = in.readString();
			e.endTime = in.readString();
			// NurseProjectRecordEntity.CREATOR in turn rebuilds each project's achievements, so
			// the read mirrors the nested write.
			e.nurseProjects = in.createTypedArrayList(NurseProjectRecordEntity.CREATOR);
			return e;
		}

		@Override
		public NurseRecordEntity[] newArray(int size) {
			return new NurseRecordEntity[size];
		}
	};
}
