/*
 * Nursing work order with header strings, an int status, its nursing projects and its red packets.
 * writeToParcel writes the five strings, then the status, then the two typed lists, and
 * CREATOR.createFromParcel reads them back in that order into a fresh instance.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.expend.NurseProjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 护理工作单. status 1 waits for the customer's signature.
 */
public class NurseSignEntity implements Parcelable {
	private String id;
	private String number;
	private String date;
	private String customerName;
	private String storeName;
	private int status;
	private List<NurseProjectEntity> nurseProjects = new ArrayList<>();
	/**
	 * Declared as ArrayList rather than List, so getRedPackets returns an ArrayList and the
	 * ArrayList from createTypedArrayList can be assigned directly.
	 */
	private ArrayList<RedPacketEntity> redPackets = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getStoreName() {
		return storeName;
	}

	public int getStatus() {
		return status;
	}

	public List<NurseProjectEntity> getNurseProjects() {
		return nurseProjects;
	}

	public ArrayList<RedPacketEntity> getRedPackets() {
		return redPackets;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(number);
		dest.writeString(date);
		dest.writeString(customerName);
		dest.writeString(storeName);
		dest.writeInt(status);
		// nurseProjects must come before redPackets here and in createFromParcel; each typed list
		// is read back with its element's CREATOR and carries no type tag.
		dest.writeTypedList(nurseProjects);
		dest.writeTypedList(redPackets);
	}

	public static final Parcelable.Creator<NurseSignEntity> CREATOR = new Parcelable.Creator<NurseSignEntity>() {
		@Override
		public NurseSignEntity createFromParcel(Parcel in) {
			NurseSignEntity e = new NurseSignEntity();
			e.id = in.readString();
			e.number = in.readString();
			e.date = in.readString();
			e.customerName = in.readString();
			e.storeName = in.readString();
			e.status = in.readInt();
			e.nurseProjects = in.createTypedArrayList(NurseProjectEntity.CREATOR);
			e.redPackets = in.createTypedArrayList(RedPacketEntity.CREATOR);
			return e;
		}

		@Override
		public NurseSignEntity[] newArray(int size) {
			return new NurseSignEntity[size];
		}
	};
}
