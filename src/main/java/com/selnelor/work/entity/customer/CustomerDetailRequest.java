/*
 * Request body asking for one customer by int id, which is sent as 0 if setCustomerId was never
 * called.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class CustomerDetailRequest extends Request {
	private int customerId;

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		return "CustomerDetailRequest [customerId=" + customerId + ", toString()=" + super.toString() + "]";
	}
}
