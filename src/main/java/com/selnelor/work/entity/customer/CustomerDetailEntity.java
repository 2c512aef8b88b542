/*
 * Read-only customer detail with five String fields and no setters; nothing in this class fills
 * them, so any getter may return null.
 */
package com.selnelor.work.entity.customer;

public class CustomerDetailEntity {
	private String birthday;
	private String lastTime;
	private String joiningTime;
	private String allergicHistory;
	private String exceptionalCase;

	public String getBirthday() {
		return birthday;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getJoiningTime() {
		return joiningTime;
	}

	public String getAllergicHistory() {
		return allergicHistory;
	}

	public String getExceptionalCase() {
		return exceptionalCase;
	}
}
