/*
 * Holds one bill snapshot: ids and bill number, a date string, a float total, three lists of
 * products, cards and payment methods, and store and cashier details. It is Parcelable:
 * writeToParcel writes three strings, the float, the three lists and three more strings. CREATOR's
 * createFromParcel reads them back in exactly that order through the setters.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 临时小票信息
 * 
 */
public class TempBillEntity implements Parcelable {

	private String id; // 小票ID
	private String billNo; // 小票编码
	private String billDate; // 购买日期
	private float money; // 总金额
	private List<BillProductEntity> products; // 购买商品
	private List<BillProjectEntity> cards; // 充值卡
	private List<PayEntity> payMethods; // 支付方式
	private String storeName; // 门店名称
	private String storeId; // 门店ID
	private String cashier; // 收银员

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	/**
	 * Returns the stored list, not a copy, so changes made through it alter this object.
	 */
	public List<BillProductEntity> getProducts() {
		return products;
	}

	public void setProducts(List<BillProductEntity> products) {
		this.products = products;
	}

	public List<BillProjectEntity> getCards() {
		return cards;
	}

	public void setCards(List<BillProjectEntity> cards) {
		this.cards = cards;
	}

	public List<PayEntity> getPayMethods() {
		return payMethods;
	}

	public void setPayMethods(List<PayEntity> payMethods) {
		this.payMethods = payMethods;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getCashier() {
		return cashier;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	/**
	 * Left empty; CREATOR fills the object through setters instead of a Parcel constructor.
	 */
	public TempBillEntity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(billNo);
		dest.writeString(billDate);
		dest.writeFloat(money);
		// writeList stores each element with its type via writeValue, so every element must be a
		// type Parcel can write; a null list is written as a length of -1.
		dest.writeList(products);
		dest.writeList(cards);
		dest.writeList(payMethods);
		dest.writeString(storeName);
		dest.writeString(storeId);
		dest.writeString(cashier);
	}

	public static final Parcelable.Creator<TempBillEntity> CREATOR = new Parcelable.Creator<TempBillEntity>() {

		@Override
		public TempBillEntity[] newArray(int size) {
			return new TempBillEntity[size];
		}

		@Override
		public TempBillEntity createFromParcel(Parcel in) {
			TempBillEntity info = new TempBillEntity();
			info.setId(in.readString());
			info.setBillNo(in.readString());
			info.setBillDate(in.readString());
			info.setMoney(in.readFloat());
			// readArrayList needs a class loader to rebuild Parcelable elements, here taken from
			// the element class. A -1 length comes back as null, so a null list survives the round
			// trip.
			info.setProducts(in.readArrayList(BillProductEntity.class
					.getClassLoader()));
			info.setCards(in.readArrayList(BillProjectEntity.class
					.getClassLoader()));
			info.setPayMethods(in.readArrayList(PayEntity.class
					.getClassLoader()));
			info.setStoreName(in.readString());
			info.setStoreId(in.readString());
			info.setCashier(in.readString());
			return info;
		}

	};

	@Override
	public String toString() {
		// Lists print through their own toString, so elements show whatever their classes print.
		return "TempBillEntity [id=" + id + ", billNo=" + billNo
				+ ", billDate=" + billDate + ", money=" + money + ", products="
				+ products + ", cards=" + cards + ", payMethods=" + payMethods
				+ ", storeName=" + storeName + ", storeId=" + storeId
				+ ", cashier=" + cashier + "]";
	}

}
