/*
 * Response wrapper that adds a list of bill achievement records to the shared Result fields; data
 * stays null unless setData is called.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class AchievementBillDetailResponse extends Result{
	private ArrayList<BillAchievementEntity> data;

	public void setData(ArrayList<BillAchievementEntity> data) {
		this.data = data;
	}

	public ArrayList<BillAchievementEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AchievementDetailResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
}
