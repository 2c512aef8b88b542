/*
 * Wraps one EmployeeOrderEntity as the data of a Result reply; toString prints it followed by the
 * Result's own string.
 */
package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

/**
 * Response msg
 * 
 */
public class EmployeeOrderResponse extends Result {
	/**
	 * 请求数据
	 */
	private EmployeeOrderEntity data;

	public EmployeeOrderEntity getData() {
		return data;
	}

	public void setData(EmployeeOrderEntity data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "EmployeeOrderResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}

}
