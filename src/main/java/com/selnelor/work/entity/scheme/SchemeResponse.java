/*
 * Result subclass whose payload is a list of SchemeEntity, null until setData is called.
 */
package com.selnelor.work.entity.scheme;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * 方案发布
 * 
 */
public class SchemeResponse extends Result {

	private ArrayList<SchemeEntity> data;

	public void setData(ArrayList<SchemeEntity> data) {
		this.data = data;
	}

	public ArrayList<SchemeEntity> getData() {
		return data;
	}

}
