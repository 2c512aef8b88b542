/*
 * Parcelable customer list row that also orders itself for an alphabetic index. compareTo ranks
 * rows by sortKey, which upper-cases allPinYin and moves keys that do not begin with A to Z behind
 * those that do. The parcel methods copy all ten fields in one fixed order.
 */
package com.selnelor.work.entity.customer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 顾客列表项. sex "1" is a man, actived "1" an activated customer; pinyin holds the initials,
 * allPinYin the full pinyin of the name.
 */
public class CustomerItemEnttiy implements Parcelable, Comparable<CustomerItemEnttiy> {
	private int id;
	private String name;
	private String mobile;
	private String sex;
	private String photoUrl;
	private String groupName;
	private String number;
	private String actived;
	private String pinyin;
	private String allPinYin;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSex() {
		return sex;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getNumber() {
		return number;
	}

	public String getActived() {
		return actived;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getAllPinYin() {
		return allPinYin;
	}

	@Override
	public int compareTo(CustomerItemEnttiy another) {
		// Rows with equal keys compare as 0, whatever their id or name.
		return sortKey().compareTo(another.sortKey());
	}

	/**
	 * Full pinyin in upper case; names not starting with a letter sort last (the "#" section).
	 */
	private String sortKey() {
		// Locale.UK avoids locale-specific case rules, such as the Turkish dotted and dotless i,
		// so lower-case ASCII pinyin always maps into A to Z.
		String py = allPinYin == null ? "" : allPinYin.toUpperCase(Locale.UK);
		// '~' sorts after 'Z', so any key without a leading letter falls behind every lettered
		// one. "zhang" gives "ZHANG" and "123" gives "~123". A null or empty allPinYin gives "~",
		// which sorts first within that trailing group.
		return (py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z' ? "" : "~") + py;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(sex);
		dest.writeString(photoUrl);
		dest.writeString(groupName);
		dest.writeString(number);
		dest.writeString(actived);
		dest.writeString(pinyin);
		dest.writeString(allPinYin);
	}

	public static final Parcelable.Creator<CustomerItemEnttiy> CREATOR = new Parcelable.Creator<CustomerItemEnttiy>() {
		@Override
		public CustomerItemEnttiy createFromParcel(Parcel in) {
			CustomerItemEnttiy e = new CustomerItemEnttiy();
			e.id = in.readInt();
			e.name = in.readString();
			e.mobile = in.readString();
			e.sex = in.readString();
			e.photoUrl = in.readString();
			e.groupName = in.readString();
			e.number = in.readString();
			e.actived = in.readString();
			e.pinyin = in.readString();
			e.allPinYin = in.readString();
			return e;
		}

		@Override
		public CustomerItemEnttiy[] newArray(int size) {
			return new CustomerItemEnttiy[size];
		}
	};
}
