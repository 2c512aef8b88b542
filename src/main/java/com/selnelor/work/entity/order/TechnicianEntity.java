/*
 * Parcelable record of four strings. writeToParcel and createFromParcel keep id, name, pic and
 * post in the same order. Because all four are Strings, swapping two would raise no error but
 * would attach values to the wrong fields.
 */
package com.selnelor.work.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 技师
 */
public class TechnicianEntity implements Parcelable {
	private String id;
	private String name;
	private String pic;
	private String post;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getPost() {
		return post;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(pic);
		dest.writeString(post);
	}

	public static final Parcelable.Creator<TechnicianEntity> CREATOR = new Parcelable.Creator<TechnicianEntity>() {
		@Override
		public TechnicianEntity createFromParcel(Parcel in) {
			TechnicianEntity e = new TechnicianEntity();
			// A null written by writeString reads back as null, so missing values survive the
			// round trip.
			e.id = in.readString();
			e.name = in.readString();
			e.pic = in.readString();
			e.post = in.readString();
			return e;
		}

		@Override
		public TechnicianEntity[] newArray(int size) {
			return new TechnicianEntity[size];
		}
	};
}
