/*
 * Paged news request holding app id, method, user id, type, page size, page number and author
 * code, with plain getters and setters.
 */
package com.pd.jlm.entity;

public class MsgGetNews {
	/**
	 * An int, so it reads 0 until set; nothing in this class fills it in from AppEngine.APPID.
	 */
	private int nns_app_id;
	private int nns_method;
	private String nns_user_id;
	private String nns_type;
	/**
	 * Page size and page number are Strings, so no numeric or range check happens here; "20" and
	 * "1", for instance, are stored as text.
	 */
	private String nns_page_size;
	private String nns_page_num;
	private String nns_author_code;
	
	public int getNns_app_id() {
		return nns_app_id;
	}
	
	public void setNns_app_id(int nns_app_id) {
		this.nns_app_id = nns_app_id;
	}
	
	public String getNns_type() {
		return nns_type;
	}
	
	public void setNns_type(String nns_type) {
		this.nns_type = nns_type;
	}
	
	public String getNns_page_size() {
		return nns_page_size;
	}
	
	public void setNns_page_size(String nns_page_size) {
		this.nns_page_size = nns_page_size;
	}
	
	public String getNns_page_num() {
		return nns_page_num;
	}
	
	public void setNns_page_num(String nns_page_num) {
		this.nns_page_num = nns_page_num;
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
	
	public String getNns_author_code() {
		return nns_author_code;
	}
	
	public void setNns_author_code(String nns_author_code) {
		this.nns_author_code = nns_author_code;
	}
}
