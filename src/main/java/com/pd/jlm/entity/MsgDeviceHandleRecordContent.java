/*
 * One device handling record, the element type of the list in MsgDeviceHandleAllRecords, with
 * device id, control code and description, an error code and a time.
 */
package com.pd.jlm.entity;

public class MsgDeviceHandleRecordContent {

	private String nns_device_id;
	private String nns_ctrl_code;
	private String nns_ctrl_description;
	/**
	 * The only int field: it reads 0 until set, so an unset code cannot be told apart from a real
	 * 0.
	 */
	private int nns_error_code;
	/**
	 * Time is a String, so no date format is checked.
	 */
	private String nns_time;
	public String getNns_device_id() {
		return nns_device_id;
	}
	public void setNns_device_id(String nns_device_id) {
		this.nns_device_id = nns_device_id;
	}
	public String getNns_ctrl_code() {
		return nns_ctrl_code;
	}
	public void setNns_ctrl_code(String nns_ctrl_code) {
		this.nns_ctrl_code = nns_ctrl_code;
	}
	public String getNns_ctrl_description() {
		return nns_ctrl_description;
	}
	public void setNns_ctrl_description(String nns_ctrl_description) {
		this.nns_ctrl_description = nns_ctrl_description;
	}
	public int getNns_error_code() {
		return nns_error_code;
	}
	public void setNns_error_code(int nns_error_code) {
		this.nns_error_code = nns_error_code;
	}
	public String getNns_time() {
		return nns_time;
	}
	public void setNns_time(String nns_time) {
		this.nns_time = nns_time;
	}
	

}
