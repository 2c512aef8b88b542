/*
 * Request that carries one client id to bind; toString appends the base Request's own text.
 */
package com.selnelor.work.entity.user;

import com.selnelor.work.entity.base.Request;

public class BindClientIdRequest extends Request {
	private String clientId;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		return "BindClientIdRequest [clientId=" + clientId + ", toString()=" + super.toString() + "]";
	}
}
