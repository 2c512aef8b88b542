/*
 * Result whose data field holds a list of CardEntity items; the setter and getter pass the same
 * list reference through.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class CardListResponse extends Result{
	
	private ArrayList<CardEntity> data; //疗程卡列表

	public void setData(ArrayList<CardEntity> data) {
		this.data = data;
	}
	
	public ArrayList<CardEntity> getData() {
		return data;
	}
}
