/*
 * Request adding a card id and a project id to the base Request; toString appends the parent's own
 * text after them.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Request;

public class CardDetailRequest extends Request{

	private Long cardId;
	private Long projectId;
	
	/**
	 * Unboxes the Long field, so it throws NullPointerException until setCardId has run;
	 * getProjectId behaves the same way.
	 */
	public long getCardId() {
		return cardId;
	}
	
	public void setCardId(long cardId) {
		this.cardId = cardId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}
	
	public long getProjectId(){
		return projectId;
	}

	@Override
	public String toString() {
		return "CardDetailRequest [cardId=" + cardId + ", projectId="
				+ projectId + ", toString()=" + super.toString() + "]";
	}
}
