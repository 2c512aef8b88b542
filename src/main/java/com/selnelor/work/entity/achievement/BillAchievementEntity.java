/*
 * Holds one bill's achievement record: a numeric id, a string billId, card, product and total
 * amounts, and the bill's day and time strings. It moves through a Parcel, with writeToParcel and
 * CREATOR using the same sequence.
 */
package com.selnelor.work.entity.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public class BillAchievementEntity implements Parcelable{
	
	private String billTime;//开单时间
	
	private String billDay;//开单日期 
	
	/**
	 * Numeric record id, kept separate from the string billId below; both are written to the
	 * Parcel.
	 */
	private long id;//业绩id
	
	private float cardAchieve;

	private float productAchieve;

	/**
	 * Like the other amounts, this is stored as given; nothing here adds card and product to
	 * produce it.
	 */
	private float totalAchieve;
	
	private String billId;

	public String getBillTime() {
		return billTime;
	}
	
	public void setBillTime(String billTime) {
		this.billTime = billTime;
	}
	
	public String getBillDay() {
		return billDay;
	}
	
	public void setBillDay(String billDay) {
		this.billDay = billDay;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public float getCardAchieve() {
		return cardAchieve;
	}
	
	public void setCardAchieve(float cardAchieve) {
		this.cardAchieve = cardAchieve;
	}
	
	public float getProductAchieve() {
		return productAchieve;
	}
	
	public void setProductAchieve(float productAchieve) {
		this.productAchieve = productAchieve;
	}
	
	public float getTotalAchieve() {
		return totalAchieve;
	}
	
	public void setTotalAchieve(float totalAchieve) {
		this.totalAchieve = totalAchieve;
	}
	
	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is id, the three amounts, then billId, billDay, billTime, which differs from
		// declaration order; createFromParcel must follow this sequence, not the field list.
		dest.writeLong(this.id);
		dest.writeFloat(this.cardAchieve);
		dest.writeFloat(this.productAchieve);
		dest.writeFloat(this.totalAchieve);
		dest.writeString(this.billId);
		dest.writeString(this.billDay);
		dest.writeString(this.billTime);
	}
	
	public static final Creator<BillAchievementEntity> CREATOR = new Creator<BillAchievementEntity>() {
		
		@Override
		public BillAchievementEntity[] newArray(int size) {
			return new BillAchievementEntity[size];
		}
		
		@Override
		public BillAchievementEntity createFromParcel(Parcel in) {
			
			// Each setter call consumes the next value, so moving one line shifts every later
			// read; swapping the billDay and billTime reads would put the time into billDay.
			BillAchievementEntity info = new BillAchievementEntity();
			info.setId(in.readLong());
			info.setCardAchieve(in.readFloat());
			info.setProductAchieve(in.readFloat());
			info.setTotalAchieve(in.readFloat());
			info.setBillId(in.readString());
			info.setBillDay(in.readString());
			info.setBillTime(in.readString());
			
			return info;
		}
	};

	@Override
	public String toString() {
		return "BillAchievementEntity [id=" + id
				+ ", cardAchieve=" + cardAchieve
				+ ", productAchieve=" + productAchieve
				+ ", totalAchieve=" + totalAchieve + ", billId=" + billId
				+ ", billDay=" + billDay + ", billTime=" + billTime + "]";
	}

	
}
