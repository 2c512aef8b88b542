/*
 * Parcelable line item with two prices, an amount, a total and a ProductEntity. writeToParcel and
 * readFromParcel handle the five fields in one fixed order, and CREATOR plus the Parcel
 * constructor rebuild an instance by calling readFromParcel.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.product.ProductEntity;

public class CardProductEntity implements Parcelable {

	private float oldPrice;              //原价
	private float currentPrice;          //优惠价
	private int amount;                  //件数
	private float sumPrice;              //总价
	private ProductEntity product;                //商品
	
	public CardProductEntity(){}
	
	/**
	 * Called by CREATOR; it delegates so the reading logic lives in one place.
	 */
	protected CardProductEntity(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Reads values back in the exact order writeToParcel wrote them: oldPrice, currentPrice,
	 * amount, sumPrice, product; reordering either side shifts every later value.
	 */
	public void readFromParcel(Parcel in) {
		oldPrice = in.readFloat();
		currentPrice = in.readFloat();
		amount = in.readInt();
		sumPrice = in.readFloat();
		// The product is rebuilt through ProductEntity's class loader, so its class must be
		// loadable there; a null written by writeParcelable comes back as null.
		product = (ProductEntity) in.readParcelable(ProductEntity.class.getClassLoader());
	}

	/**
	 * CREATOR is the static field Android looks up by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<CardProductEntity> CREATOR = new Parcelable.Creator<CardProductEntity>() {
        @Override
        public CardProductEntity createFromParcel(final Parcel in) {
            return new CardProductEntity(in);
        }

        @Override
        public CardProductEntity[] newArray(final int size) {
            return new CardProductEntity[size];
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(oldPrice);
		dest.writeFloat(currentPrice);
		dest.writeInt(amount);
		dest.writeFloat(sumPrice);
		dest.writeParcelable(product, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	@Override
	public int describeContents() {
		return 0;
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

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public float getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(float sumPrice) {
		this.sumPrice = sumPrice;
	}

	public ProductEntity getProduct() {
		return product;
	}

	public void setProduct(ProductEntity product) {
		this.product = product;
	}

	@Override
	public String toString() {
		return "CardProductEntity [oldPrice=" + oldPrice + ", currentPrice="
				+ currentPrice + ", amount=" + amount + ", sumPrice="
				+ sumPrice + ", product=" + product + "]";
	}

	
}
