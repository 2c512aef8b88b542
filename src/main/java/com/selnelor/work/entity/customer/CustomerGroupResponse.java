/*
 * Reply holding the customer group list in data beside code and msg; toString includes the list's
 * own string form.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class CustomerGroupResponse extends Result {
	private ArrayList<GroupEntity> data;

	public ArrayList<GroupEntity> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "CustomerGroupResponse [data=" + data + ", toString()=" + super.toString() + "]";
	}
}
