/*
 * Response type that adds a ProductDetailEntity payload to the fields inherited from Result.
 */
package com.selnelor.work.entity.product;

import com.selnelor.work.entity.base.Result;

/**
 * 产品详情返回数据
 */
public class ProductDetailResponse extends Result{

	/**
	 * Stays null until setData is called or the response is filled from outside.
	 */
	private ProductDetailEntity data;

	public ProductDetailEntity getData() {
		return data;
	}

	public void setData(ProductDetailEntity data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ProductDetailResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
	
}
