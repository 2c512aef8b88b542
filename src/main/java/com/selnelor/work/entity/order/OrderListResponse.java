/*
 * Wraps a list of OrderEntity items as the data of a Result reply, set and read through setData
 * and getData.
 */
package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * Response 订单列表接口
 */
public class OrderListResponse extends Result {
	
	private ArrayList<OrderEntity> data;
	
	public void setData(ArrayList<OrderEntity> data) {
		this.data = data;
	}
	
	public ArrayList<OrderEntity> getData(){
		return data;
	}

}
