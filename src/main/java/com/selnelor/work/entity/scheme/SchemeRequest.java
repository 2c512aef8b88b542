/*
 * Request built on RequestListBase that adds a customer id; toString appends the base class's own
 * text.
 */
package com.selnelor.work.entity.scheme;

import com.selnelor.work.entity.base.RequestListBase;

public class SchemeRequest extends RequestListBase {
	private String customerId;

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		return "SchemeRequest [customerId=" + customerId + ", toString()=" + super.toString() + "]";
	}
}
