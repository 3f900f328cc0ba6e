/*
 * A plain data holder that Gson fills and callers read through its getters and setters.
 */
package com.pd.jlm.entity;

/**
 * One family member of get_family_member (Gson; the JSON keys are the field names).
 * type 0 is the family owner, 1 an ordinary member.
 */
public class FamilyMember {

	private String user_id;
	/**
	 * There is no setter, so only Gson writes the phone.
	 */
	private String phone;
	private String nickname;
	private String user_head;
	/**
	 * This is an int, so a record without a type key keeps the default 0 and reads as the family
	 * owner.
	 */
	private int type;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
