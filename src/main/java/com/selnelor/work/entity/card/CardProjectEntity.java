/*
 * Parcelable record of six float values and a ProjectEntity. The seven fields go through the
 * Parcel in one fixed order, and CREATOR builds each copy via the Parcel constructor, which only
 * calls readFromParcel.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

public class CardProjectEntity implements Parcelable {

	/**
	 * Counts are floats, not ints, so fractional values such as 2.5 pass through unchanged.
	 */
	private float times;                 //购买次数
	private float remainTimes;           //剩余次数
	private float remainScore;           //剩余金额
	private float oldPrice;              //原价
	private float currentPrice;          //优惠价
	private float oncePrice;             //单次优惠价
	private ProjectEntity project;                //服务项目
	
	public CardProjectEntity(){}
	
	protected CardProjectEntity(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Order here must match writeToParcel field for field: times, remainTimes, remainScore,
	 * oldPrice, currentPrice, oncePrice, then project; a mismatch gives no error, it just shifts
	 * values into the wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		times = in.readFloat();
		remainTimes = in.readFloat();
		remainScore = in.readFloat();
		oldPrice = in.readFloat();
		currentPrice = in.readFloat();
		oncePrice = in.readFloat();
		// Rebuilds the nested ProjectEntity using its own class loader; a null written on the
		// other side reads back as null.
		project = (ProjectEntity) in.readParcelable(ProjectEntity.class.getClassLoader());
	}

	/**
	 * CREATOR returns new instances from a Parcel and sized arrays for batches.
	 */
	public static final Parcelable.Creator<CardProjectEntity> CREATOR = new Parcelable.Creator<CardProjectEntity>() {
        @Override
        public CardProjectEntity createFromParcel(final Parcel in) {
            return new CardProjectEntity(in);
        }

        @Override
        public CardProjectEntity[] newArray(final int size) {
            return new CardProjectEntity[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(times);
		dest.writeFloat(remainTimes);
		dest.writeFloat(remainScore);
		dest.writeFloat(oldPrice);
		dest.writeFloat(currentPrice);
		dest.writeFloat(oncePrice);
		// PARCELABLE_WRITE_RETURN_VALUE is passed on to the nested project's writeToParcel as its
		// flags.
		dest.writeParcelable(project, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		
	} 

	@Override
	public int describeContents() {
		return 0;
	}

	public float getTimes() {
		return times;
	}

	public void setTimes(float times) {
		this.times = times;
	}
	
	public float getOncePrice() {
		return oncePrice;
	}

	public void setOncePrice(float oncePrice) {
		this.oncePrice = oncePrice;
	}

	public float getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(float remainTimes) {
		this.remainTimes = remainTimes;
	}

	public float getRemainScore() {
		return remainScore;
	}

	public void setRemainScore(float remainScore) {
		this.remainScore = remainScore;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(float oldPrice) {
		this.oldPrice = oldPrice;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public ProjectEntity getProject() {
		return project;
	}

	public void setProject(ProjectEntity project) {
		this.project = project;
	}

	@Override
	public String toString() {
		return "CardProjectEntity [times=" + times + ", remainTimes="
				+ remainTimes + ", remainScore=" + remainScore + ", oldPrice="
				+ oldPrice + ", currentPrice=" + currentPrice + ", oncePrice="
				+ oncePrice + ", project=" + project + "]";
	}

	
}
