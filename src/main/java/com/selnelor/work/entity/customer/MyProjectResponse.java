/*
 * Holds a list of MyCardEntity objects as the data payload of a Result, and toString shows that
 * list followed by the Result's own text.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;
import com.selnelor.work.entity.card.MyCardEntity;

import java.util.ArrayList;

public class MyProjectResponse extends Result {
	private ArrayList<MyCardEntity> data;

	public void setData(ArrayList<MyCardEntity> data) {
		this.data = data;
	}

	public ArrayList<MyCardEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "MyProjectResponse [data=" + data + ", toString()=" + super.toString() + "]";
	}
}
