/*
 * Holds a product's image URL list and a list of DetailDataEntity items, and carries them between
 * Android components through a Parcel. writeToParcel writes imageUrls and then detail, and
 * readFromParcel reads them back in that same order, so the two methods must change together.
 * CREATOR rebuilds an instance through the protected Parcel constructor, which delegates to
 * readFromParcel.
 */
package com.selnelor.work.entity.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.card.DetailDataEntity;

import java.util.ArrayList;

/**
 * 产品详情
 */
public class ProductDetailEntity implements Parcelable{

	private ArrayList<String> imageUrls;
	private ArrayList<DetailDataEntity> detail;
	
	public ProductDetailEntity() {
		super();
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<DetailDataEntity> getDetail() {
		return detail;
	}

	public void setDetail(ArrayList<DetailDataEntity> detail) {
		this.detail = detail;
	}

	@Override
	public String toString() {
		return "ProductDetailEntity [imageUrls=" + imageUrls + ", detail="
				+ detail + ", toString()=" + super.toString() + "]";
	}
	
	public static final Parcelable.Creator<ProductDetailEntity> CREATOR = new Creator<ProductDetailEntity>() {
		
		@Override
		public ProductDetailEntity[] newArray(int size) {
			return new ProductDetailEntity[size];
		}
		
		@Override
		public ProductDetailEntity createFromParcel(Parcel source) {
			return new ProductDetailEntity(source);
		}
	};

	protected ProductDetailEntity(Parcel source) {
		readFromParcel(source);
	}
	
	public void readFromParcel(Parcel source) {
		// Each list is read with the class loader of its element type so the elements can be
		// rebuilt. A list written as null comes back as null, not as an empty list.
		imageUrls = source.readArrayList(String.class.getClassLoader());
		detail = source.readArrayList(DetailDataEntity.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(imageUrls);
		dest.writeList(detail);
	}
	
}
