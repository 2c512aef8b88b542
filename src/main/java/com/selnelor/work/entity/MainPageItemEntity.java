/*
 * Describes one main-page entry, made of an icon resource, a label, a position and an explicit
 * Intent toward the target class, and carries it across a Parcel.
 */
package com.selnelor.work.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class MainPageItemEntity implements Parcelable{

	public int icon;
	public String text;
	public Intent intent;
	public int index;
	
	
	
	public MainPageItemEntity(int icon, String text, int index,Activity activity, Class<?> cls) {
		super();
		this.icon = icon;
		this.text = text;
		this.index=index;
		// The Intent names cls directly, so launching it starts that exact class.
		this.intent = new Intent(activity, cls);
	}

	/**
	 * Fields are read in the order writeToParcel writes them (icon, text, index, intent), so any
	 * change on one side must be mirrored on the other.
	 */
	public MainPageItemEntity(Parcel in){
		this.icon = in.readInt();
		this.text = in.readString();
		this.index = in.readInt();
		this.intent = in.readParcelable(Intent.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.icon);
		dest.writeString(this.text);
		dest.writeInt(this.index);
		dest.writeParcelable(this.intent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	public static final Parcelable.Creator<MainPageItemEntity> CREATOR = new Creator<MainPageItemEntity>() {
		
		@Override
		public MainPageItemEntity[] newArray(int size) {
			return new MainPageItemEntity[size];
		}
		
		@Override
		public MainPageItemEntity createFromParcel(Parcel source) {
			return new MainPageItemEntity(source);
		}
	};

}
