/*
 * Request that carries a document id and an int type; toString appends the base Request's own
 * text.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Request;

public class SignRequest extends Request {
	private String id;
	private int type;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "SignRequest [id=" + id + ", type=" + type + ", toString()=" + super.toString() + "]";
	}
}
