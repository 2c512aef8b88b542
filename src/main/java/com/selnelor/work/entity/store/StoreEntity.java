/*
 * Holds one store's display data and moves it between Android components as a Parcelable. Every
 * value is a string with a public getter and setter. writeToParcel and CREATOR write and read the
 * same seventeen fields in one fixed order, so the two must change together. A few fields start
 * with defaults that last only until a setter or unparcelling replaces them.
 */
package com.selnelor.work.entity.store;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreEntity implements Parcelable {

    private String storeId;
    private String logoUrl;
    private String name;
    private String content;
    private String imageUrl;
    /**
     * Review counts are numeric text that defaults to "0", so an entity built without review data
     * returns a number-like string rather than null.
     */
    private String goodReview = "0";
    private String totalReview = "0";
    private String address;
    private String storeType;
    private String tel;
    private String beautyName;
    private String startTime;// 营业开始时间
    private String endTime;// 营业结束时间
    private String discount;// 优惠
    /**
     * Defaults to "0" like the review counts; unparcelling overwrites it with whatever was
     * written, and that may be null.
     */
    private String points = "0";// 积分
    /**
     * This default member code stays in place until setCustomerCode or createFromParcel overwrites
     * it.
     */
    private String customerCode = "WMH0000";// 会员号
    /**
     * Backs getActiveState and setActiveState despite its different name. It starts as an empty
     * string and is the last value in the parcel.
     */
    private String actived = "";

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPoints() {
        return this.points;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return this.discount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBeautyName() {
        return beautyName;
    }

    public void setBeautyName(String beautyName) {
        this.beautyName = beautyName;
    }

    public String getGoodReview() {
        return goodReview;
    }

    public void setGoodReview(String goodReview) {
        this.goodReview = goodReview;
    }

    public String getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(String totalReview) {
        this.totalReview = totalReview;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setActiveState(String activeState) {
        this.actived = activeState;
    }

    public String getActiveState() {
        return this.actived;
    }

    /**
     * No file descriptors are written, so no special-content bits are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists every field and reports actived under the name activeState, to match its accessors.
     */
    @Override
    public String toString() {
        return "StoreEntity [storeId=" + storeId + ", logoUrl=" + logoUrl + ", name=" + name + ", content="
                + content + ", imageUrl=" + imageUrl + ", goodReview=" + goodReview + ", totalReview="
                + totalReview + ", address=" + address + ", storeType=" + storeType + ", tel=" + tel
                + ", beautyName=" + beautyName + ", startTime=" + startTime + ", endTime=" + endTime
                + ", discount=" + discount + ", points=" + points + ", customerCode=" + customerCode
                + ", activeState=" + actived + "]";
    }

    /**
     * Fields go out in a fixed order that starts with logoUrl, not storeId. createFromParcel reads
     * them back in exactly this order. Inserting, removing or reordering a line here without the
     * same change there shifts every later value into the wrong field. The flags argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logoUrl);
        dest.writeString(name);
        dest.writeString(storeId);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(goodReview);
        dest.writeString(totalReview);
        dest.writeString(address);
        dest.writeString(storeType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(tel);
        dest.writeString(beautyName);
        dest.writeString(discount);
        dest.writeString(points);
        dest.writeString(customerCode);
        dest.writeString(actived);
    }

    /**
     * Rebuilds an entity by creating a default instance and then overwriting each field through
     * its setter. The field defaults above are therefore replaced by the parcelled values,
     * including null where null was written.
     */
    public static final Creator<StoreEntity> CREATOR = new Creator<StoreEntity>() {

        @Override
        public StoreEntity createFromParcel(Parcel in) {
            StoreEntity info = new StoreEntity();
            info.setLogoUrl(in.readString());
            info.setName(in.readString());
            info.setStoreId(in.readString());
            info.setContent(in.readString());
            info.setImageUrl(in.readString());
            info.setGoodReview(in.readString());
            info.setTotalReview(in.readString());
            info.setAddress(in.readString());
            info.setStoreType(in.readString());
            info.setStartTime(in.readString());
            info.setEndTime(in.readString());
            info.setTel(in.readString());
            info.setBeautyName(in.readString());
            info.setDiscount(in.readString());
            info.setPoints(in.readString());
            info.setCustomerCode(in.readString());
            info.setActiveState(in.readString());
            return info;
        }

        @Override
        public StoreEntity[] newArray(int size) {
            return new StoreEntity[size];
        }
    };

}
