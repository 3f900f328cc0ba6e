/*
 * Carries an int method code, a user id and an author code for a user-info request as a plain
 * mutable bean; its setters store values unchecked, and unset strings read null.
 */
package com.pd.jlm.entity;

public class MsgUserInfo {
	private int nns_method;
	private String nns_user_id;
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
	public String getNns_author_code() {
		return nns_author_code;
	}
	public void setNns_author_code(String nns_author_code) {
		this.nns_author_code = nns_author_code;
	}
	

}
