/*
 * Describes one product: identity, naming, category, pricing and discount window, exchange points,
 * a featured flag, an intro text and detail image URLs. Android passes it between components
 * through a Parcel. writeToParcel and readFromParcel handle the same fields in the same fixed
 * order, and CREATOR rebuilds instances through the protected Parcel constructor. Apart from
 * discount, isFeatured and id, every value is a plain string, so nothing here parses or checks
 * dates or prices.
 */
package com.selnelor.work.entity.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 产品
 */
public class ProductEntity implements Parcelable{
	/**
	 * The only long field. It is written and read first in the parcel stream.
	 */
	private long id;//id
	private String productCode;//产品编号
	private String productName;//产品名称
	private String productPic;//产品图片
	private String position;//定位位置
	private String serviceDate;//服务日期
	private String category;//类别
	private String specification;//规格型号
	private String unit;//单位
	private String fitPeople;//适合人群
	private String price;//零售价格
	/**
	 * Kept as a float, while price is a string. The code never combines the two.
	 */
	private float discount;//折扣
	private String discountStartdate;//折扣开始时间
	private String discountEnddate;//折扣结束时间
	private String exchangeScore;//兑换所需积分
	private boolean isFeatured;//是否是特约项目
	/**
	 * Has no inline comment of its own. It is the last field in the parcel stream.
	 */
	private String productIntro;
	private ArrayList<String> detailUrls;//详情图片
	
	public String getProductIntro() {
		return productIntro;
	}

	public void setProductIntro(String productIntro) {
		this.productIntro = productIntro;
	}

	public ArrayList<String> getDetailUrls() {
		return detailUrls;
	}

	public void setDetailUrls(ArrayList<String> detailUrls) {
		this.detailUrls = detailUrls;
	}

	public ProductEntity() {
		super();
	}
	
	/**
	 * Used by CREATOR. It leaves all field initialisation to readFromParcel.
	 */
	protected ProductEntity(Parcel source) {
		readFromParcel(source);
	}
	/**
	 * Parcel stores no field names, so values are read purely by position. The order is id,
	 * category, discount, end date, start date, score, fitPeople, position, price, code, name,
	 * pic, serviceDate, specification, unit, flag, detailUrls, intro. It must match writeToParcel
	 * exactly. If two string reads were swapped, the values would be exchanged silently with no
	 * error.
	 */
	public void readFromParcel(Parcel source) {
		id = source.readLong();
		category = source.readString();
		discount = source.readFloat();
		discountEnddate = source.readString();
		discountStartdate = source.readString();
		exchangeScore = source.readString();
		fitPeople = source.readString();
		position = source.readString();
		price = source.readString();
		productCode = source.readString();
		productName = source.readString();
		productPic = source.readString();
		serviceDate = source.readString();
		specification = source.readString();
		unit = source.readString();
		// The flag travels as an int. Only 1 maps to true, and any other value reads as false.
		isFeatured = (source.readInt() == 1);
		// readStringList fills a list that already exists, so the list is created first. As a
		// result, detailUrls is never null after reading, even when the sender's list was null.
		detailUrls = new ArrayList<String>();
		source.readStringList(detailUrls);
		productIntro = source.readString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFitPeople() {
		return fitPeople;
	}

	public void setFitPeople(String fitPeople) {
		this.fitPeople = fitPeople;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public String getDiscountStartdate() {
		return discountStartdate;
	}

	public void setDiscountStartdate(String discountStartdate) {
		this.discountStartdate = discountStartdate;
	}

	public String getDiscountEnddate() {
		return discountEnddate;
	}

	public void setDiscountEnddate(String discountEnddate) {
		this.discountEnddate = discountEnddate;
	}

	public String getExchangeScore() {
		return exchangeScore;
	}

	public void setExchangeScore(String exchangeScore) {
		this.exchangeScore = exchangeScore;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	/**
	 * The parameter shadows the field, so this.isFeatured is needed here.
	 */
	public void setFeatured(boolean isFeatured) {
		this.isFeatured = isFeatured;
	}
	
	/**
	 * Android looks up this static field by name to unparcel the class. Each entity is built
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
		
		@Override
		public ProductEntity[] newArray(int size) {
			return new ProductEntity[size];
		}
		
		@Override
		public ProductEntity createFromParcel(Parcel source) {
			return new ProductEntity(source);
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(category);
		dest.writeFloat(discount);
		dest.writeString(discountEnddate);
		dest.writeString(discountStartdate);
		dest.writeString(exchangeScore);
		dest.writeString(fitPeople);
		dest.writeString(position);
		dest.writeString(price);
		dest.writeString(productCode);
		dest.writeString(productName);
		dest.writeString(productPic);
		dest.writeString(serviceDate);
		dest.writeString(specification);
		dest.writeString(unit);
		// Encodes true as 1 and false as 0, which matches the == 1 check on read.
		dest.writeInt(isFeatured ? 1 : 0);
		// Holds only strings, so writeStringList is enough and no class loader is needed on read.
		dest.writeStringList(detailUrls);
		dest.writeString(productIntro);
	}

	@Override
	public String toString() {
		return "ProductEntity [id=" + id + ", detailUrls=" + detailUrls + ", productCode="
				+ productCode + ", productName=" + productName + ", productPic=" + productPic
				+ ", position=" + position + ", serviceDate=" + serviceDate + ", category="
				+ category + ", specification=" + specification + ", unit=" + unit
				+ ", fitPeople=" + fitPeople + ", price=" + price + ", discount=" + discount
				+ ", discountStartdate=" + discountStartdate + ", discountEnddate="
				+ discountEnddate + ", exchangeScore=" + exchangeScore +", productIntro=" +productIntro+ ", isFeatured=" + isFeatured + "]";
	}
}
