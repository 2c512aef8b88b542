/*
 * Request body holding only year beside versionCode; Gson leaves year out of the JSON while it is
 * null.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.Request;

public class AchievementListRequest extends Request {
	private String year;

	public void setYear(String year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return "AchievementListRequest [year=" + year + ", toString()=" + super.toString() + "]";
	}
}
