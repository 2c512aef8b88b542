/*
 * Wraps a list of TechnicianEntity items as the data of a Result reply, set and read through
 * setData and getData.
 */
package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * Response msg
 * 
 */
public class TechnicianListResponse extends Result {

	private ArrayList<TechnicianEntity> data;

	public void setData(ArrayList<TechnicianEntity> data) {
		this.data = data;
	}

	public ArrayList<TechnicianEntity> getData() {
		return data;
	}

}
