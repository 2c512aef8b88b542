/*
 * Request that holds an account, its old password and the new password twice. It has setters only,
 * and nothing here checks that newpwd1 equals newpwd2.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Request;

public class ResetPasswordRequest extends Request {
	private String account;
	private String oldpwd;
	private String newpwd1;
	private String newpwd2;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}

	public void setNewpwd1(String newpwd1) {
		this.newpwd1 = newpwd1;
	}

	public void setNewpwd2(String newpwd2) {
		this.newpwd2 = newpwd2;
	}

	@Override
	public String toString() {
		return "ResetPasswordRequest [account=" + account + ", oldpwd=" + oldpwd + ", newpwd1=" + newpwd1 + ", newpwd2=" + newpwd2 + ", toString()=" + super.toString() + "]";
	}
}
