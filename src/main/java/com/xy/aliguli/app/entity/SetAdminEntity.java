/*
 * Mutable bean with a group member's username, display name and iamgeUrl, each behind a getter and
 * setter; nothing is checked.
 */
package com.xy.aliguli.app.entity;

/**
 * 手表群组成员实体
 */
public class SetAdminEntity {

	private String username;
	private String name;
	private String iamgeUrl;

	public SetAdminEntity() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIamgeUrl() {
		return iamgeUrl;
	}

	public void setIamgeUrl(String iamgeUrl) {
		this.iamgeUrl = iamgeUrl;
	}
}
