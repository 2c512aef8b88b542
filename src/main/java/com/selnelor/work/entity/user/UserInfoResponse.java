/*
 * Result subtype that additionally holds an EmployeeInfo payload through data accessors.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Result;

public class UserInfoResponse extends Result{
	private EmployeeInfo data;

	public void setData(EmployeeInfo data) {
		this.data = data;
	}

	public EmployeeInfo  getData() {
		return data;
}
}
