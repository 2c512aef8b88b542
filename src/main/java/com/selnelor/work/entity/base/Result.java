package com.selnelor.work.entity.base;

/**
 * Common reply: code is "200" on success (see ResultCode), msg is the server's message.
 */
public class Result {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", msg=" + msg + "]";
	}
}
