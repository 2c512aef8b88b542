/*
 * Request that adds a list of date strings to the base Request's fields; toString appends the base
 * class's own text.
 */
package com.selnelor.work.entity.schedual;

import com.selnelor.work.entity.base.Request;
import java.util.ArrayList;

public class SchedualRequest extends Request {
	private ArrayList<String> dates;

	public void setDates(ArrayList<String> dates) {
		this.dates = dates;
	}

	@Override
	public String toString() {
		return "SchedualRequest [dates=" + dates + ", toString()=" + super.toString() + "]";
	}
}
