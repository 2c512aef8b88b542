/*
 * Base type that carries a WmhMessageType tag, stored in a field that subclasses can reach
 * directly.
 */
package com.selnelor.work.entity.push;

public class Message {

	protected WmhMessageType messageType;
	
	public WmhMessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(WmhMessageType messageType) {
		this.messageType = messageType;
	}

	
}
