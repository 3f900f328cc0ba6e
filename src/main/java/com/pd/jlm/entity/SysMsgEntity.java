/*
 * A read-only holder for a system message's time, type and sender nickname, filled by Gson.
 */
package com.pd.jlm.entity;

/**
 * One system message of get_personal_msg (Gson; the JSON keys are the field names).
 */
public class SysMsgEntity {

	private String time;
	private String type;
	private String nickname;

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getNickname() {
		return nickname;
	}
}
