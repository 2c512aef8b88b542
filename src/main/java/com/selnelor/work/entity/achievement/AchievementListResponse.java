/*
 * Response wrapper carrying a list of monthly achievement summaries on top of Result; toString
 * prints the list and then the base fields.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class AchievementListResponse extends Result{

	private ArrayList<AchievementEntity> data;

	public void setData(ArrayList<AchievementEntity> data) {
		this.data = data;
	}

	public ArrayList<AchievementEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AchievementListResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
}
