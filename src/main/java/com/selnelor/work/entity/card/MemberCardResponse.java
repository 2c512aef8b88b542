/*
 * Result carrying one MemberCardEntity in data; toString shows the entity followed by the parent
 * Result's text.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Result;

public class MemberCardResponse extends Result{

	private MemberCardEntity data; //会员卡

	public void setData(MemberCardEntity data) {
		this.data = data;
	}
	
	public MemberCardEntity getData() {
		return data;
	}

	@Override
	public String toString() {
		return "MemberCardResponse [data=" + data + ", toString()="
				+ super.toString() + "]";
	}
}
