/*
 * Wraps a list of NurseRecordEntity items as the data of a Result reply; toString prints the list
 * followed by the Result's own string.
 */
package com.selnelor.work.entity.nurse;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * Response msg
 * 
 */
public class NurseListResponse extends Result {
	
	/**
	 * 护理记录列表
	 */
	private ArrayList<NurseRecordEntity> data;

	public ArrayList<NurseRecordEntity> getData() {
		return data;
	}

	public void setData(ArrayList<NurseRecordEntity> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "NurseListResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}

}
