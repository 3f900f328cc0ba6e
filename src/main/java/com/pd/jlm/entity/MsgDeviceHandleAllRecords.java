/*
 * Request object that bundles a list of device handling records with method, user id and author
 * code.
 */
package com.pd.jlm.entity;

import java.util.List;

public class MsgDeviceHandleAllRecords {
	private int nns_method;
	private String nns_user_id;
	private String nns_author_code;
	/**
	 * Null until set; the setter keeps the caller's list itself, so later changes to that list
	 * show through the getter.
	 */
	private List<MsgDeviceHandleRecordContent>nns_device_data;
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
	public List<MsgDeviceHandleRecordContent> getNns_device_data() {
		return nns_device_data;
	}
	public void setNns_device_data(List<MsgDeviceHandleRecordContent> nns_device_data) {
		this.nns_device_data = nns_device_data;
	}
	
}
