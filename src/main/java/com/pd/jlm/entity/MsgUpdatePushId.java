/*
 * Carries the fields of a push-id update as a mutable bean: int app id and method code, then user,
 * device, push id and author code strings, each reached only through plain getters and setters
 * without validation.
 */
package com.pd.jlm.entity;

public class MsgUpdatePushId {
	/**
	 * Both int fields default to 0, so an unset app id or method cannot be told apart from an
	 * explicit 0.
	 */
	private int nns_app_id;
	private int nns_method;
	private String nns_user_id;
	private String nns_device;
	private String nns_push_id;
	private String nns_author_code;
	public int getNns_app_id() {
		return nns_app_id;
	}
	public void setNns_app_id(int nns_app_id) {
		this.nns_app_id = nns_app_id;
	}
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
	public String getNns_device() {
		return nns_device;
	}
	public void setNns_device(String nns_device) {
		this.nns_device = nns_device;
	}
	public String getNns_push_id() {
		return nns_push_id;
	}
	public void setNns_push_id(String nns_push_id) {
		this.nns_push_id = nns_push_id;
	}
	public String getNns_author_code() {
		return nns_author_code;
	}
	public void setNns_author_code(String nns_author_code) {
		this.nns_author_code = nns_author_code;
	}

}
