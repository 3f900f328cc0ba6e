/*
 * Request object for deleting a device, carrying method, user id, device id, author code and an
 * int type, with getters and setters that store and return values unchanged.
 */
package com.pd.jlm.entity;

public class MsgDeleteDevice {
	private int nns_method;
	private String nns_user_id;
	/**
	 * Device id is a String here, not a number.
	 */
	private String nns_device_id;
	private String nns_author_code;
	/**
	 * An int, so it reads 0 until setNns_type is called.
	 */
	private int nns_type;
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
	public String getNns_device_id() {
		return nns_device_id;
	}
	public int getNns_type() {
		return nns_type;
	}
	public void setNns_type(int nns_type) {
		this.nns_type = nns_type;
	}
	public void setNns_device_id(String nns_device_id) {
		this.nns_device_id = nns_device_id;
	}
	public String getNns_author_code() {
		return nns_author_code;
	}
	public void setNns_author_code(String nns_author_code) {
		this.nns_author_code = nns_author_code;
	}
	
	
}
