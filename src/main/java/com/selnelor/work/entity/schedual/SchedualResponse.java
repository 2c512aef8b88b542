/*
 * Response type that adds a SchedualEntity payload to the fields inherited from Result, and
 * includes both in toString.
 */
package com.selnelor.work.entity.schedual;

import com.selnelor.work.entity.base.Result;

public class SchedualResponse extends Result{
	private SchedualEntity data;

	public SchedualEntity getData() {
		return data;
	}

	public void setData(SchedualEntity data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SchedualResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
	
}
