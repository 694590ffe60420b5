package com.ixberel.w1lite.model;

/** The getImage answer: the picture as JPEG in Base64. */
public class ImageResult {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}
}
