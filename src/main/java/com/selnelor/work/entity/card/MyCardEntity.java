/*
 * Parcelable card summary with a name, type code, id, picture, creation time, bought and remaining
 * counts and money, and store id and name. writeToParcel and readFromParcel move the eleven fields
 * in the same order, and CREATOR rebuilds instances via the Parcel constructor.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCardEntity implements Parcelable{

	private String cardName;            //卡名称
	/**
	 * Type codes 0, 1 and 2 for cardType; a default-built card has cardType 0, equal to
	 * TYPE_TREATMENT.
	 */
	public static final int TYPE_TREATMENT=0;
	public static final int TYPE_INTEGRATED=1;
	public static final int TYPE_MEMBER=2;
	private int cardType;              //卡类型--0：疗程卡 1：综合会员卡 2：普通会员卡
	private long id;                    //卡id
	private String cardPic;             // 会员卡图片路径
	private String createTime;          //创建时间
	/**
	 * Times and money are floats, so fractional counts like 1.5 survive a Parcel round trip.
	 */
	private float buyTimes;            //购买次数
	private float remainTimes;         //剩余次数
	private float buyMoney;            //购买金额
	private float remainScore;         //剩余金额
	private long    storeId;            //门店Id
	private String  storeName;          //门店名称
	
	public MyCardEntity(){}
	
	/**
	 * Parcel constructor used by CREATOR; all reading is in readFromParcel.
	 */
	protected MyCardEntity(Parcel in) {
		readFromParcel(in);
	}
	
	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setRemainTimes(float remainTimes) {
		this.remainTimes = remainTimes;
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getCardPic() {
		return cardPic;
	}

	public void setCardPic(String cardPic) {
		this.cardPic = cardPic;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		return "MyCardEntity [cardName=" + cardName + ", cardType="
				+ cardType + ", id=" + id + "cardPic=" + cardPic
				+ ", storeId=" + storeId + ", storeName="
				+ storeName + ", createTime=" + createTime + ", buyTimes="
				+ buyTimes + ", remainTimes=" + remainTimes + ", buyMoney="
				+ buyMoney + ", remainScore=" + remainScore + "]";
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	} 

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public float getBuyTimes() {
		return buyTimes;
	}

	public void setBuyTimes(float buyTimes) {
		this.buyTimes = buyTimes;
	}

	public float getRemainTimes() {
		return remainTimes;
	}

	/**
	 * Second overload beside the float one: an int argument such as setRemainTimes(3) picks this
	 * version, which widens to 3.0f; ints above 16777216 may lose precision in the float.
	 */
	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

	public float getBuyMoney() {
		return buyMoney;
	}

	public void setBuyMoney(float buyMoney) {
		this.buyMoney = buyMoney;
	}

	public float getRemainScore() {
		return remainScore;
	}

	public void setRemainScore(float remainScore) {
		this.remainScore = remainScore;
	}

	/**
	 * Declared after the getters but must still match writeToParcel's order exactly: cardName,
	 * cardType, id, cardPic, createTime, the four amounts, storeId, storeName.
	 */
	public void readFromParcel(Parcel in) {
		cardName = in.readString();
		cardType = in.readInt();
		id = in.readLong();
		cardPic = in.readString();
		createTime = in.readString();
		buyTimes = in.readFloat();
		remainTimes = in.readFloat();
		buyMoney = in.readFloat();
		remainScore = in.readFloat();
		storeId = in.readLong();
		storeName = in.readString();
		
	}

	/**
	 * CREATOR is what Parcel uses to rebuild MyCardEntity objects and arrays.
	 */
	public static final Parcelable.Creator<MyCardEntity> CREATOR = new Parcelable.Creator<MyCardEntity>() {
        @Override
        public MyCardEntity createFromParcel(final Parcel in) {
            return new MyCardEntity(in);
        }

        @Override
        public MyCardEntity[] newArray(final int size) {
            return new MyCardEntity[size];
        }
    };

	/**
	 * Any field added here must be read at the same position in readFromParcel, or later fields
	 * pick up wrong values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardName);
		dest.writeInt(cardType);
		dest.writeLong(id);
		dest.writeString(cardPic);
		dest.writeString(createTime);
		dest.writeFloat(buyTimes);
		dest.writeFloat(remainTimes);
		dest.writeFloat(buyMoney);
		dest.writeFloat(remainScore);
		dest.writeLong(storeId);
		dest.writeString(storeName);
		
	} 

	@Override
	public int describeContents() {
		return 0;
	}
	
}
