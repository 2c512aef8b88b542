/*
 * Request that carries the id of one bill; toString appends the base Request's own text.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Request;

public class BillSignDetailRequest extends Request {
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "BillSignDetailRequest [id=" + id + ", toString()=" + super.toString() + "]";
	}
}
