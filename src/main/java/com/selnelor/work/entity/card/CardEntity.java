/*
 * Parcelable card record whose five fields are written and read back in one fixed order, so
 * writeToParcel and CREATOR must always change together.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Card of the store or headquarters. cardType as in MyCardEntity; price may be null.
 */
public class CardEntity implements Parcelable {
	private String cardName;
	private String cardPic;
	private int cardType;
	private long id;
	private Float price;

	public String getCardName() {
		return cardName;
	}

	public String getCardPic() {
		return cardPic;
	}

	public int getCardType() {
		return cardType;
	}

	public long getId() {
		return id;
	}

	public Float getPrice() {
		return price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardName);
		dest.writeString(cardPic);
		dest.writeInt(cardType);
		dest.writeLong(id);
		// writeValue tags the value's type first, so a null price survives the round trip, which
		// writeFloat could not express.
		dest.writeValue(price);
	}

	public static final Parcelable.Creator<CardEntity> CREATOR = new Parcelable.Creator<CardEntity>() {
		@Override
		public CardEntity createFromParcel(Parcel in) {
			CardEntity e = new CardEntity();
			e.cardName = in.readString();
			e.cardPic = in.readString();
			e.cardType = in.readInt();
			e.id = in.readLong();
			// readValue with a null class loader is enough here, because a Float needs no app
			// class loader to be rebuilt.
			e.price = (Float) in.readValue(null);
			return e;
		}

		@Override
		public CardEntity[] newArray(int size) {
			return new CardEntity[size];
		}
	};
}
