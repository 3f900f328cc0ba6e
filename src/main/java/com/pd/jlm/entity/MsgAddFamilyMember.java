/*
 * Request object for adding a family member, holding method, user id, phone, nickname and author
 * code as given, with plain getters and setters.
 */
package com.pd.jlm.entity;

public class MsgAddFamilyMember {
	/**
	 * The only int field, 0 until set; the four String fields start as null.
	 */
	private int nns_method;
	private String nns_user_id;
	private String nns_phone;
	private String nns_nickname;
	private String nns_author_code;
	
	public int getNns_method() {
		return nns_method;
	}
	
	public void setNns_method(int nns_method) {
		this.nns_method = nns_method;
	}
	
	public String getNns_user_id() {
		return nns_user_id;
	}
	
	public void setNns_user_id(String nns_user_id) {
		this.nns_user_id = nns_user_id;
	}
	
	public String getNns_phone() {
		return nns_phone;
	}
	
	/**
	 * The phone is stored as passed, with no formatting.
	 */
	public void setNns_phone(String nns_phone) {
		this.nns_phone = nns_phone;
	}
	
	public String getNns_nickname() {
		return nns_nickname;
	}
	
	public void setNns_nickname(String nns_nickname) {
		this.nns_nickname = nns_nickname;
	}
	
	public String getNns_author_code() {
		return nns_author_code;
	}

	public void setNns_author_code(String nns_author_code) {
		this.nns_author_code = nns_author_code;
	}
	
}
