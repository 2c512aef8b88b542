/*
 * Parcelable pair of a type name and a float score. The score crosses the parcel through
 * writeFloat and readFloat, and the read order must match the write order. score is a primitive,
 * so it is 0 when never filled.
 */
package com.selnelor.work.entity.nurse;

import android.os.Parcel;
import android.os.Parcelable;

public class AchievementEntity implements Parcelable {
	private String typeName;
	private float score;

	public String getTypeName() {
		return typeName;
	}

	public float getScore() {
		return score;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeName);
		dest.writeFloat(score);
	}

	public static final Parcelable.Creator<AchievementEntity> CREATOR = new Parcelable.Creator<AchievementEntity>() {
		@Override
		public AchievementEntity createFromParcel(Parcel in) {
			AchievementEntity e = new AchievementEntity();
			e.typeName = in.readString();
			e.score = in.readFloat();
			return e;
		}

		@Override
		public AchievementEntity[] newArray(int size) {
			return new AchievementEntity[size];
		}
	};
}
