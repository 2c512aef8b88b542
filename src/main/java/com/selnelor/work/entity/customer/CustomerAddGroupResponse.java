/*
 * Extends Result with a single String id; toString prints it before the inherited code and msg.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

public class CustomerAddGroupResponse extends Result {
	/**
	 * id of the new group
	 */
	private String id;

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "CustomerAddGroupResponse [id=" + id + ", toString()=" + super.toString() + "]";
	}
}
