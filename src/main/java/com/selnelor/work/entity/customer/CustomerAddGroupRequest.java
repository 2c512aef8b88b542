/*
 * Request body carrying one group name beside versionCode; Gson leaves out a null name.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class CustomerAddGroupRequest extends Request {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "CustomerAddGroupRequest [name=" + name + ", toString()=" + super.toString() + "]";
	}
}
