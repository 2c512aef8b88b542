/*
 * Login request with an account, a password, a client id and a uuid, each set and read through its
 * own accessor pair.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Request;

public class LoginRequest extends Request {
	private String account;
	private String password;
	private String clientId;
	private String uuid;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// The password is left out, so printing or logging this request does not show it.
		return "LoginRequest [account=" + account + ", clientId=" + clientId + ", uuid=" + uuid + ", toString()=" + super.toString() + "]";
	}
}
