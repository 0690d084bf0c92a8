/*
 * Holds one legal agreement. Its name, code, content location and display texts come from the
 * constructor, and its title and content can be set later once they are loaded.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A legal agreement: name, code, where its content is, its title and content, and the texts shown with it.
 */
public class Agreement implements Serializable {

	private String name;
	private String code;
	private String contentUrl;
	private String confirmationText;
	private String infoText;
	private String title;
	private String content;

	/**
	 * Leaves every field null for a parser or later setters to fill.
	 */
	public Agreement() {
	}

	/**
	 * Sets the descriptive fields only; title and content stay null until setTitle and setContent
	 * are called.
	 */
	public Agreement(String name, String code, String contentUrl, String confirmationText, String infoText) {
		this.name = name;
		this.code = code;
		this.contentUrl = contentUrl;
		this.confirmationText = confirmationText;
		this.infoText = infoText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The code has no setter, so it stays as the constructor or parser set it.
	 */
	public String getCode() {
		return code;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getInfoText() {
		return infoText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
