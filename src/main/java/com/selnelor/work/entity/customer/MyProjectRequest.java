/*
 * Request body with a boxed customerId, so leaving it null drops the field from the JSON entirely.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class MyProjectRequest extends Request {
	private Long customerId;

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		return "MyProjectRequest [customerId=" + customerId + ", toString()=" + super.toString() + "]";
	}
}
