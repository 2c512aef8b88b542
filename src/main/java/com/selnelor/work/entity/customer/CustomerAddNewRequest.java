/*
 * Request body for a new customer. Every field has only a setter and is read back solely through
 * toJson. sex is an int, so unlike the String fields, which are dropped while null, it is always
 * sent, as 0 when unset.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Request;

public class CustomerAddNewRequest extends Request {
	private String name;
	private int sex;
	private String birthday;
	private String mobile;
	private String groupId;

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "CustomerAddNewRequest [name=" + name + ", sex=" + sex + ", birthday=" + birthday + ", mobile=" + mobile + ", groupId=" + groupId + ", toString()=" + super.toString() + "]";
	}
}
