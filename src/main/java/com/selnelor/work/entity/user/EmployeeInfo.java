/*
 * Name, picture and sex strings of one employee, readable only through getters.
 */
package com.selnelor.work.entity.user;

public class EmployeeInfo {
	private String name;
	private String pic;
	private String sex;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getSex() {
		return sex;
	}
}
