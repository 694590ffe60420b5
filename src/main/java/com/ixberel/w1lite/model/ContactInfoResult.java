package com.ixberel.w1lite.model;

/** The getContactInfo answer: the contact's name, the value picked and its type. */
public class ContactInfoResult {
	private String title;
	private String value;
	private String type;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}
}
