/*
 * Parcelable card record holding a name, picture, image list, price, discount, date strings,
 * intro, a list of CardProjectEntity, a list of CardProductEntity and two limit flags.
 * writeToParcel and readFromParcel move all thirteen fields in the same order, and the Parcel
 * constructor used by CREATOR delegates to readFromParcel. The two lists are written as generic
 * lists, so each element travels with its class name and is rebuilt on read.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IntegratedCardEntity implements Parcelable{

	private long id;
	private String colligateProjectName;     //综合会员卡名称
	private String colligateProjectPic;      //综合会员卡图片
	private ArrayList<String> imageUrls;         //会员卡图片集合
	private float price;                 //销售价
	private float discount;              //项目优惠幅度
	private String startDate;                //项目开始时间
	private String endDate;                  //项目结束时间
	private String colligateIntro;           //综合会员卡简介
	private ArrayList<CardProjectEntity> projectList;     //项目列表
	private ArrayList<CardProductEntity> productList;     //商品列表
	/**
	 * Both flags travel through the Parcel as ints, 1 or 0.
	 */
	private boolean isProjectLimit;      //是否限制项目
	private boolean isProductLimit;      //是否限制商品

	public boolean isProjectLimit() {
		return isProjectLimit;
	}

	public void setProjectLimit(boolean isProjectLimit) {
		this.isProjectLimit = isProjectLimit;
	}

	public boolean isProductLimit() {
		return isProductLimit;
	}

	public void setProductLimit(boolean isProductLimit) {
		this.isProductLimit = isProductLimit;
	}

	public IntegratedCardEntity(){}
	
	/**
	 * Parcel constructor used by CREATOR; it leaves all reading to readFromParcel.
	 */
	protected IntegratedCardEntity(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Must mirror writeToParcel exactly; a new field has to go at the same position in both
	 * methods, otherwise every later read takes the wrong bytes.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readLong();
		colligateProjectName = in.readString();
		colligateProjectPic = in.readString();
		// A fresh list is created first because readStringList fills an existing list rather than
		// returning one.
		imageUrls = new ArrayList<String>();
		in.readStringList(imageUrls);
		price = in.readFloat();
		discount = in.readFloat();
		startDate = in.readString();
		endDate = in.readString();
		colligateIntro = in.readString();
		projectList = new ArrayList<CardProjectEntity>();
		// readList also appends into the supplied list, resolving each element's class with the
		// given loader.
		in.readList(projectList, ProjectEntity.class.getClassLoader());
		productList = new ArrayList<CardProductEntity>();
		in.readList(productList, ProjectEntity.class.getClassLoader());
		// Any value other than 1 reads as false; writeToParcel only writes 1 or 0, e.g. true is
		// written as 1 and 1 == 1 reads back as true.
		isProjectLimit = in.readInt() == 1;
		isProductLimit = in.readInt() == 1;
		
	}

	/**
	 * CREATOR lets Parcel rebuild IntegratedCardEntity objects and arrays of them.
	 */
	public static final Parcelable.Creator<IntegratedCardEntity> CREATOR = new Parcelable.Creator<IntegratedCardEntity>() {
        @Override
        public IntegratedCardEntity createFromParcel(final Parcel in) {
            return new IntegratedCardEntity(in);
        }

        @Override
        public IntegratedCardEntity[] newArray(final int size) {
            return new IntegratedCardEntity[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(colligateProjectName);
		dest.writeString(colligateProjectPic);
		dest.writeStringList(imageUrls);
		dest.writeFloat(price);
		dest.writeFloat(discount);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(colligateIntro);
		// Each list element is written with its type marker and class name, so CardProjectEntity
		// and CardProductEntity items come back as their own classes.
		dest.writeList(projectList);
		dest.writeList(productList);
		// true is written as 1 and false as 0, matching the == 1 test in readFromParcel.
		dest.writeInt(isProjectLimit ? 1 : 0);
		dest.writeInt(isProductLimit ? 1 : 0);
		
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

	public String getColligateProjectName() {
		return colligateProjectName;
	}

	public void setColligateProjectName(String colligateProjectName) {
		this.colligateProjectName = colligateProjectName;
	}

	public String getColligateProjectPic() {
		return colligateProjectPic;
	}

	public void setColligateProjectPic(String colligateProjectPic) {
		this.colligateProjectPic = colligateProjectPic;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getColligateIntro() {
		return colligateIntro;
	}

	public void setColligateIntro(String colligateIntro) {
		this.colligateIntro = colligateIntro;
	}

	public ArrayList<CardProjectEntity> getProjectList() {
		return projectList;
	}

	public void setProjectList(ArrayList<CardProjectEntity> projectList) {
		this.projectList = projectList;
	}

	public ArrayList<CardProductEntity> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<CardProductEntity> productList) {
		this.productList = productList;
	}

	@Override
	public String toString() {
		return "IntegratedCardEntity [id=" + id + ", colligateProjectName="
				+ colligateProjectName + ", colligateProjectPic="
				+ colligateProjectPic + ", imageUrls=" + imageUrls
				+ ", price=" + price + ", discount=" + discount
				+ ", startDate=" + startDate + ", endDate=" + endDate
				+ ", colligateIntro=" + colligateIntro + ", projectList="
				+ projectList + ", productList=" + productList
				+ ", isProjectLimit=" + isProjectLimit + ", isProductLimit="
				+ isProductLimit + "]";
	}

}
