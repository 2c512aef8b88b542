/*
 * Request adding a string id, start, fetch and cardType to the base Request; toString lists them,
 * then the parent's own text.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Request;

public class CardListRequest extends Request{

	private String id;
	/**
	 * The int fields default to 0 until their setters run, so an unset request holds start, fetch
	 * and cardType as 0.
	 */
	private int start;
	private int fetch;
	private int cardType;

	public String getId() {
		return id;
	}
	
	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getFetch() {
		return fetch;
	}

	public void setFetch(int fetch) {
		this.fetch = fetch;
	}

	@Override
	public String toString() {
		return "CardListRequest [id=" + id + ", start=" + start + ", fetch="
				+ fetch + ", cardType=" + cardType + ", toString()="
				+ super.toString() + "]";
	}
}
