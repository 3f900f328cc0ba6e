package com.pd.jlm.entity;

/**
 * SMS code request. nns_type is a free string with no check here.
 */
public class MsgGetSmsCode {
	private int nns_method;
	private String nns_phone;
	private String nns_type;
	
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
	public String getNns_type() {
		return nns_type;
	}
	public void setNns_type(String nns_type) {
		this.nns_type = nns_type;
	}
	
}
