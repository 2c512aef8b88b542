/*
 * Result carrying one IntegratedCardEntity in data; toString prints that entity and then the
 * parent Result's own text.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Result;

public class IntegratedCardResponse extends Result{

	private IntegratedCardEntity data; //综合会员卡

	public void setData(IntegratedCardEntity data) {
		this.data = data;
	}
	
	public IntegratedCardEntity getData() {
		return data;
	}

	@Override
	public String toString() {
		return "IntegratedCardResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
}
