/*
 * Registration request object; its fields are filled by setters, and only some can be read back.
 */
package com.pd.jlm.entity;

/**
 * Registration request with phone, SMS code, password and push id; none is checked here.
 */
public class MsgReg {

	/* 动作 */
	private int nns_method;
	private String nns_phone;
	/* 短信验证码 */
	private String nns_sms_code;
	/**
	 * Type is a String with no fixed set of values here.
	 */
	private String nns_type;
	/**
	 * Password, repeated password and push id have setters but no getters, so outside code can
	 * write them but cannot read them through this class.
	 */
	private String nns_pwd;
	private String nns_pwd_again;
	private String nns_push_id;

	public void setNns_pwd(String nns_pwd) {
		this.nns_pwd = nns_pwd;
	}

	public void setNns_pwd_again(String nns_pwd_again) {
		this.nns_pwd_again = nns_pwd_again;
	}

	public void setNns_push_id(String nns_push_id) {
		this.nns_push_id = nns_push_id;
	}
	
	public String getNns_type() {
		return nns_type;
	}

	public void setNns_type(String nns_type) {
		this.nns_type = nns_type;
	}

	public int getNns_method() {
		return nns_method;
	}

	public void setNns_method(int nns_method) {
		this.nns_method = nns_method;
	}

	public String getNns_phone() {
		return nns_phone;
	}

	public void setNns_phone(String nns_phone) {
		this.nns_phone = nns_phone;
	}

	public String getNns_sms_code() {
		return nns_sms_code;
	}

	public void setNns_sms_code(String nns_sms_code) {
		this.nns_sms_code = nns_sms_code;
	}

}
