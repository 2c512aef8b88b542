/*
 * Paged list request that adds billDate to RequestListBase's id, start and fetch, all written out
 * by toJson.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.RequestListBase;

public class AchievementBillDetailRequest extends RequestListBase {
	private String billDate;

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	@Override
	public String toString() {
		return "AchievementBillDetailRequest [billDate=" + billDate + ", toString()=" + super.toString() + "]";
	}
}
