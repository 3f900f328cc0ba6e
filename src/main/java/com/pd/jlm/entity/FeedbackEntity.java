/*
 * A data holder for one row of the feedback conversation, filled by Gson and also settable by hand
 * through its setters.
 */
package com.pd.jlm.entity;

/**
 * One feedback row of get_consulting (Gson; the JSON keys are the field names).
 * user "我" marks my own question.
 */
public class FeedbackEntity {

	private String content;
	private String user;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
