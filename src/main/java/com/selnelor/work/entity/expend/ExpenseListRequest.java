/*
 * Paged list request that adds a String customerId to RequestListBase's id, start and fetch.
 */
package com.selnelor.work.entity.expend;

import com.selnelor.work.entity.base.RequestListBase;

public class ExpenseListRequest extends RequestListBase {
	private String customerId;

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public String toString() {
		return "ExpenseListRequest [customerId=" + customerId + ", toString()=" + super.toString() + "]";
	}
}
