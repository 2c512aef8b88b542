/*
 * Request that adds two int fields, start and fetch, and a nurseDate string to the base Request;
 * the ints default to 0 and the string to null.
 */
package com.selnelor.work.entity.achievement;

import com.selnelor.work.entity.base.Request;

public class AchievementNurseDetailRequest extends Request{
	
	private int start;
	
	private int fetch;
	
	private String nurseDate;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getFetch() {
		return fetch;
	}

	public void setFetch(int fetch) {
		this.fetch = fetch;
	}

	public String getNurseDate() {
		return nurseDate;
	}

	public void setNurseDate(String nurseDate) {
		this.nurseDate = nurseDate;
	}
	
	@Override
	public String toString() {
		// Only this class's three fields are printed; the fields of Request are not included.
		return "AchievementNurseDetailRequest [start=" + start + ", fetch="
				+ fetch + ", nurseDate=" + nurseDate + "]";
	}

}
