/*
 * Plain holder for the logged-in user's name, email, real name and exam level, kept in AppContext
 * through setUser. Only the user name and the exam level can be read back.
 */
package com.fenvoza.hsk.app.model;

/**
 * 登录用户信息
 */
public class UserInfo {

	private String userName;
	private String email;
	private String realName;
	private String examLevel;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getExamLevel() {
		return examLevel;
	}

	public void setExamLevel(String examLevel) {
		this.examLevel = examLevel;
	}
}
