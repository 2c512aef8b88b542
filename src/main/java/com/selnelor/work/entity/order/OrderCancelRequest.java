package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Request;

/**
 * status stays null (left out of the JSON) unless it is set.
 */
public class OrderCancelRequest extends Request {
	private String id;
	private Integer status;
	private String suggestion;

	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	@Override
	public String toString() {
		return "OrderCancelRequest [id=" + id + ", status=" + status + ", suggestion=" + suggestion + ", toString()=" + super.toString() + "]";
	}
}
