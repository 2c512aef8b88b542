/*
 * Request body for an order decision. status is a primitive int and always sent, as 0 if never
 * set, whereas id, appointemployeeid and suggestion are left out of the JSON while null.
 * suggestion also has a getter.
 */
package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Request;

public class OrderConfirmRequest extends Request {
	private int status;
	private String id;
	private String appointemployeeid;
	private String suggestion;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAppointemployeeid(String appointemployeeid) {
		this.appointemployeeid = appointemployeeid;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	@Override
	public String toString() {
		return "OrderConfirmRequest [status=" + status + ", id=" + id + ", appointemployeeid=" + appointemployeeid + ", suggestion=" + suggestion + ", toString()=" + super.toString() + "]";
	}
}
