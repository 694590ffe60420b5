package com.ixberel.w1lite.model;

import java.util.ArrayList;
import java.util.List;

/** A contact in the getContacts answer: its title and its numbers and emails. */
public class Person {
	private String title;
	private List<Value> values = new ArrayList<Value>();

	public static Value newValue() {
		return new Value();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addValue(Value value) {
		values.add(value);
	}

	public static class Value {
		private String title;
		private String type;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
