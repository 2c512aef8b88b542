/*
 * Holds a red packet number and a float amount and makes them Parcelable. writeToParcel writes the
 * String and then the float, and CREATOR reads them back in that order through the setters.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签名成功之后-分享红包图片信息
 * 
 */
public class RedPacketEntity implements Parcelable {
    private String redPacketNo;
    private float money;

    /**
     * The accessor pair is named RedPackNo while the field is redPacketNo; both reach the same
     * field.
     */
    public String getRedPackNo() {
        return redPacketNo;
    }

    public void setRedPackNo(String redPackNo) {
        this.redPacketNo = redPackNo;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketNo);
        dest.writeFloat(money);
    }

    public static final Parcelable.Creator<RedPacketEntity> CREATOR = new Parcelable.Creator<RedPacketEntity>() {

        @Override
        public RedPacketEntity[] newArray(int size) {

            return new RedPacketEntity[size];
        }

        @Override
        public RedPacketEntity createFromParcel(Parcel in) {
            // Builds through the no-arg constructor and setters, so no Parcel constructor has to
            // be kept in step with writeToParcel.
            RedPacketEntity info = new RedPacketEntity();
            info.setRedPackNo(in.readString());
            info.setMoney(in.readFloat());
            return info;
        }

    };

    @Override
    public String toString() {
        return "RedPacketEntity [redPackNo=" + redPacketNo
                + ", money=" + money + "]";
    }

}
