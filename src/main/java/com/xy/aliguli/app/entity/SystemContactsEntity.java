/*
 * Mutable bean for one phone contact with id, name, number, letter and a selected flag; every
 * field has a getter and setter and nothing is checked.
 */
package com.xy.aliguli.app.entity;

/**
 * 手机通讯录联系人实体
 */
public class SystemContactsEntity {

	private int id;
	private String contactsName;
	private String phoneNumber;
	private String letter;
	/**
	 * False until setSelected is called, so a fresh entity always starts unselected.
	 */
	private boolean selected;

	public SystemContactsEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
