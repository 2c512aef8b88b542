/*
 * Reply holding a list of ProductEntity in data beside code and msg; toString includes the list.
 */
package com.selnelor.work.entity.product;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class ProductListResponse extends Result {
	private ArrayList<ProductEntity> data;

	public ArrayList<ProductEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ProductListResponse [data=" + data + ", toString()=" + super.toString() + "]";
	}
}
