/*
 * Full bill with header strings, three float amounts, an int status and seven lists of line items,
 * where each element is its own Parcelable type. writeToParcel writes the scalars first and then
 * the lists, and CREATOR.createFromParcel reads them back in exactly that sequence, using the
 * matching element CREATOR for each list. The class has no setters, so outside code can change it
 * only through the lists its getters return.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.expend.NurseProjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单. status 1 waits for the customer's signature.
 */
public class BillSignEntity implements Parcelable {
	private String id;
	private String number;
	private String date;
	private String customerName;
	private String storeName;
	private String cashier;
	/**
	 * The amounts are stored as received; nothing here checks that paidup plus arrearage equals
	 * receivable.
	 */
	private float receivable;
	private float paidup;
	private float arrearage;
	private int status;
	/**
	 * The lists start empty, so a newly constructed bill returns empty lists rather than null;
	 * createFromParcel replaces each one with the list it reads.
	 */
	private List<PayEntity> payMethods = new ArrayList<>();
	private List<NurseProjectEntity> nurseProjects = new ArrayList<>();
	private List<BillMemberCardRechargeEntity> memberCardRecharges = new ArrayList<>();
	private List<BillProjectEntity> buyCards = new ArrayList<>();
	private List<BillProductEntity> buyProducts = new ArrayList<>();
	private List<BillGiftCardEntity> giftCards = new ArrayList<>();
	private List<BillGiftProductEntity> giftProducts = new ArrayList<>();

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getCashier() {
		return cashier;
	}

	public float getReceivable() {
		return receivable;
	}

	public float getPaidup() {
		return paidup;
	}

	public float getArrearage() {
		return arrearage;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The getters return the stored list itself, so adding to it or clearing it changes this bill.
	 */
	public List<PayEntity> getPayMethods() {
		return payMethods;
	}

	public List<NurseProjectEntity> getNurseProjects() {
		return nurseProjects;
	}

	public List<BillMemberCardRechargeEntity> getMemberCardRecharges() {
		return memberCardRecharges;
	}

	public List<BillProjectEntity> getBuyCards() {
		return buyCards;
	}

	public List<BillProductEntity> getBuyProducts() {
		return buyProducts;
	}

	public List<BillGiftCardEntity> getGiftCards() {
		return giftCards;
	}

	public List<BillGiftProductEntity> getGiftProducts() {
		return giftProducts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(number);
		dest.writeString(date);
		dest.writeString(customerName);
		dest.writeString(storeName);
		dest.writeString(cashier);
		dest.writeFloat(receivable);
		dest.writeFloat(paidup);
		dest.writeFloat(arrearage);
		dest.writeInt(status);
		// The seven lists are written in this fixed order, and createFromParcel must read them in
		// the same order with the same element types, because a typed list stores no class name.
		dest.writeTypedList(payMethods);
		dest.writeTypedList(nurseProjects);
		dest.writeTypedList(memberCardRecharges);
		dest.writeTypedList(buyCards);
		dest.writeTypedList(buyProducts);
		dest.writeTypedList(giftCards);
		dest.writeTypedList(giftProducts);
	}

	public static final Parcelable.Creator<BillSignEntity> CREATOR = new Parcelable.Creator<BillSignEntity>() {
		@Override
		public BillSignEntity createFromParcel(Parcel in) {
			BillSignEntity e = new BillSignEntity();
			e.id = in.readString();
			e.number = in.readString();
			e.date = in.readString();
			e.customerName = in.readString();
			e.storeName = in.readString();
			e.cashier = in.readString();
			e.receivable = in.readFloat();
			e.paidup = in.readFloat();
			e.arrearage = in.readFloat();
			e.status = in.readInt();
			// Each call needs the CREATOR of the element type written at this position; swapping
			// PayEntity.CREATOR and NurseProjectEntity.CREATOR, for example, would parse one
			// list's bytes as the other's.
			e.payMethods = in.createTypedArrayList(PayEntity.CREATOR);
			e.nurseProjects = in.createTypedArrayList(NurseProjectEntity.CREATOR);
			e.memberCardRecharges = in.createTypedArrayList(BillMemberCardRechargeEntity.CREATOR);
			e.buyCards = in.createTypedArrayList(BillProjectEntity.CREATOR);
			e.buyProducts = in.createTypedArrayList(BillProductEntity.CREATOR);
			e.giftCards = in.createTypedArrayList(BillGiftCardEntity.CREATOR);
			e.giftProducts = in.createTypedArrayList(BillGiftProductEntity.CREATOR);
			return e;
		}

		@Override
		public BillSignEntity[] newArray(int size) {
			return new BillSignEntity[size];
		}
	};
}
