/*
 * Response wrapper holding a list of nurse achievement records in data, next to the fields
 * inherited from Result; data is null until it is set.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class AchievementNurseDetailResponse extends Result{

	private ArrayList<NurseAchievementEntity> data;

	public void setData(ArrayList<NurseAchievementEntity> data) {
		this.data = data;
	}

	public ArrayList<NurseAchievementEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AchievementDetailResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
}
