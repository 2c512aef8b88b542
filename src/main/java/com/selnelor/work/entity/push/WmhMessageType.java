/*
 * Lists the four kinds of message that a Message can be tagged with.
 */
package com.selnelor.work.entity.push;

public enum WmhMessageType {
	/**
	 * The only constant without an inline description.
	 */
	ORDERMESSAGE,
	WORK_REPORT_MESSAGE,//工作汇报
	CASH_BILL_MESSAGE,//账单消息
	NURSE_WORK_SHEET_MESSAGE;//护师工作单消息
}
