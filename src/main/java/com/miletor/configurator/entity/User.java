package com.miletor.configurator.entity;

/**
 * The signed-in user as Settings stores it; every field stays null until it is set.
 */
public class User {
	
	private String email;
	private String login;
	private String firstName;
	private String lastName;
	/**
	 * "citizen" limits the commands and hides template saving.
	 */
	private String roleCode;

	public String getEmail() {
		return email;
	}

	/**
	 * The sensor list's title shows first and last name joined by a space, e.g. "Test Engineer".
	 */
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLogin() {
		return login;
	}

	/**
	 * Null when no role was stored.
	 */
	public String getRoleCode() {
		return roleCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
}
