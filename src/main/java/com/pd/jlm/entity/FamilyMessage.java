/*
 * A read-only data holder: Gson sets the fields and readers use the getters, since there are no
 * setters.
 */
package com.pd.jlm.entity;

/**
 * One timeline entry of get_news (Gson; the JSON keys are the field names).
 * type "1" is a result code, "2" a device event (see opcode), "3" a photo upload; only one of
 * image, vide (video) and audio is shown.
 */
public class FamilyMessage {

	private String user_id;
	private String nickname;
	private String user_head;
	/**
	 * type is compared as text ("1", "2", "3"), while opcode is a number that stays 0 when the key
	 * is absent.
	 */
	private String type;
	private String content;
	private int opcode;
	private String address;
	private String time;
	private String image;
	/**
	 * Named vide to match the JSON key; renaming it would stop Gson from filling it.
	 */
	private String vide;
	private String audio;

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUser_head() {
		return user_head;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public int getOpcode() {
		return opcode;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}

	public String getImage() {
		return image;
	}

	public String getVide() {
		return vide;
	}

	public String getAudio() {
		return audio;
	}
}
