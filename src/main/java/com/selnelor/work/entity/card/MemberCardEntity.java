/*
 * Parcelable card record with a name, picture, image list, several price and discount floats, an
 * intro, an int discountType and a giftPrice. writeToParcel and readFromParcel move the eleven
 * fields in one fixed order, and CREATOR rebuilds instances through the Parcel constructor, which
 * only calls readFromParcel.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MemberCardEntity implements Parcelable{

	/**
	 * Int codes 0 and 1 declared beside discountType; nothing in this class checks that
	 * discountType holds one of them, and a default-built card has discountType 0, equal to
	 * DISCOUNT.
	 */
	public static final int DISCOUNT=0;
	public static final int GIFT_PRICE=1;
	private long    id;
	private String  projectName;     //会员卡名称
	private String  projectPic;      //会员卡图片
	private ArrayList<String> imageUrls;         //会员卡图片集合
	private float   projectPrice;                 //销售价
	private float   projectDiscount;              //服务项目优惠
	/**
	 * A separate discount value stored and parceled alongside projectDiscount, placed between it
	 * and productDiscount in both Parcel methods.
	 */
	private float   classicProjectDiscount;//服务项目优惠(经典会员卡)
	private float   productDiscount;              //商品优惠
	private String  projectIntro;           //会员卡简介
	/**
	 * Kept as an int, so it crosses the Parcel with writeInt and readInt unchanged.
	 */
	private int discountType;//订购会员卡获得优惠类型
	private float giftPrice;//等同现金

	public MemberCardEntity(){

	}
	
	protected MemberCardEntity(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Reads in the same order writeToParcel writes; the three consecutive discount floats are easy
	 * to swap, since a mix-up gives no error, only wrong values.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readLong();
		projectName = in.readString();
		projectPic = in.readString();
		// Fresh list first, because readStringList fills the list it is given instead of returning
		// one.
		imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		projectPrice = in.readFloat();
		projectDiscount = in.readFloat();
		classicProjectDiscount = in.readFloat();
		productDiscount = in.readFloat();
		projectIntro = in.readString();
		// discountType and giftPrice come last in both methods, so new fields can be appended
		// after them without moving earlier reads.
		discountType=in.readInt();
		giftPrice=in.readFloat();
	}

	/**
	 * CREATOR serves both single objects and arrays of this card type.
	 */
	public static final Parcelable.Creator<MemberCardEntity> CREATOR = new Parcelable.Creator<MemberCardEntity>() {
        @Override
        public MemberCardEntity createFromParcel(final Parcel in) {
            return new MemberCardEntity(in);
        }

        @Override
        public MemberCardEntity[] newArray(final int size) {
            return new MemberCardEntity[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(projectName);
		dest.writeString(projectPic);
		dest.writeStringList(imageUrls);
		dest.writeFloat(projectPrice);
		dest.writeFloat(projectDiscount);
		dest.writeFloat(classicProjectDiscount);
		dest.writeFloat(productDiscount);
		dest.writeString(projectIntro);
		// Written after projectIntro, mirroring readFromParcel; any change here needs the same
		// change there.
		dest.writeInt(discountType);
		dest.writeFloat(giftPrice);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectPic() {
		return projectPic;
	}

	public void setProjectPic(String projectPic) {
		this.projectPic = projectPic;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public float getProjectPrice() {
		return projectPrice;
	}

	public void setProjectPrice(float projectPrice) {
		this.projectPrice = projectPrice;
	}

	public float getProjectDiscount() {
		return projectDiscount;
	}

	public void setProjectDiscount(float projectDiscount) {
		this.projectDiscount = projectDiscount;
	}
	
	public float getClassicProjectDiscount() {
		return classicProjectDiscount;
	}

	public void setClassicProjectDiscount(float classicProjectDiscount) {
		this.classicProjectDiscount = classicProjectDiscount;
	}

	public float getProductDiscount() {
		return productDiscount;
	}

	public void setProductDiscount(float productDiscount) {
		this.productDiscount = productDiscount;
	}

	public String getProjectIntro() {
		return projectIntro;
	}

	public void setProjectIntro(String projectIntro) {
		this.projectIntro = projectIntro;
	}
	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public float getGiftPrice() {
		return giftPrice;
	}

	public void setGiftPrice(float giftPrice) {
		this.giftPrice = giftPrice;
	}

	@Override
	public String toString() {
		return "MemberCardEntity [id=" + id + ", projectName=" + projectName
				+ ", projectPic=" + projectPic + ", imageUrls=" + imageUrls
				+ ", projectPrice=" + projectPrice + ", projectDiscount="
				+ projectDiscount + ", classicProjectDiscount="
				+ classicProjectDiscount + ", productDiscount="
				+ productDiscount + ", projectIntro=" + projectIntro
				+ ", discountType=" + discountType + ", giftPrice=" + giftPrice
				+ "]";
	}
	

}
