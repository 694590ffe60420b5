/*
 * Gathers one request's answer through setters and addParam; nothing is read back except the
 * params map.
 */
package com.ixberel.w1lite.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** The answer to a page's app:// request, handed to its callback as JSON. */
public class Responce {
	private String source;
	/**
	 * LinkedHashMap keeps params in insertion order; re-adding a name replaces its value but keeps
	 * its first position.
	 */
	private Map<String, Object> params = new LinkedHashMap<String, Object>();
	private String status;
	private Object result;
	private String error;

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Returns the map itself, so edits made through it change this answer.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setError(String error) {
		this.error = error;
	}
}
