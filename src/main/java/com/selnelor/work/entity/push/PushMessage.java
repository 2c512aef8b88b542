/*
 * Push payload that can be flattened into a Parcel. writeToParcel writes id, title, text and the
 * inherited messageType, and CREATOR.createFromParcel reads them back into a fresh instance in
 * that same order.
 */
package com.selnelor.work.entity.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push payload; messageType (inherited) tells which screen it is for.
 */
public class PushMessage extends Message implements Parcelable {
	private String id;
	private String title;
	private String text;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in createFromParcel, so a field added in one
		// place must be added at the same position in the other.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeSerializable(messageType);
	}

	public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
		@Override
		public PushMessage createFromParcel(Parcel in) {
			PushMessage e = new PushMessage();
			e.id = in.readString();
			e.title = in.readString();
			e.text = in.readString();
			e.messageType = (WmhMessageType) in.readSerializable();
			return e;
		}

		@Override
		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};

	@Override
	public String toString() {
		return "PushMessage [id=" + id + ", title=" + title + ", text=" + text + ", messageType=" + messageType + "]";
	}
}
