/*
 * Mutable bean of nns_-prefixed fields: three ints (method, type, product id) and eleven Strings
 * for user id, author_code, MAC, nickname, name, model, corporation, time, GPS, version and BSSID.
 * Each field has a plain getter and setter with no checks or conversion, so a field that is never
 * set reads as null for Strings and 0 for ints.
 */
package com.pd.cowoutletplugin.entity;

public class MsgAddFamilyDevice {

	/**
	 * Method, type and product id are kept as raw ints, and no set of allowed values is enforced
	 * here.
	 */
	private int nns_method;
	private int nns_type;
	private int nns_product_id;
	private String nns_user_id;
	private String nns_author_code;
	private String nns_mac;
	private String nns_nickname;
	private String nns_name;
	private String nns_model;
	private String nns_corporation;
	/**
	 * Time and GPS are plain Strings here, and no format is checked or parsed.
	 */
	private String nns_time;
	private String nns_gps;
	private String nns_version;
	/**
	 * The BSSID is stored exactly as given, with no normalization.
	 */
	private String nns_bssid;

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

	public String getNns_mac() {
		return nns_mac;
	}

	public void setNns_mac(String nns_mac) {
		this.nns_mac = nns_mac;
	}

	public int getNns_type() {
		return nns_type;
	}

	public void setNns_type(int nns_type) {
		this.nns_type = nns_type;
	}

	public String getNns_name() {
		return nns_name;
	}

	public void setNns_name(String nns_name) {
		this.nns_name = nns_name;
	}

	public String getNns_model() {
		return nns_model;
	}

	public void setNns_model(String nns_model) {
		this.nns_model = nns_model;
	}

	public String getNns_corporation() {
		return nns_corporation;
	}

	public void setNns_corporation(String nns_corporation) {
		this.nns_corporation = nns_corporation;
	}

	public String getNns_time() {
		return nns_time;
	}

	public void setNns_time(String nns_time) {
		this.nns_time = nns_time;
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

	public int getNns_product_id() {
		return nns_product_id;
	}

	public void setNns_product_id(int nns_product_id) {
		this.nns_product_id = nns_product_id;
	}

	public String getNns_gps() {
		return nns_gps;
	}

	public void setNns_gps(String nns_gps) {
		this.nns_gps = nns_gps;
	}

	public String getNns_version() {
		return nns_version;
	}

	public void setNns_version(String nns_version) {
		this.nns_version = nns_version;
	}

	public String getNns_bssid() {
		return nns_bssid;
	}

	public void setNns_bssid(String nns_bssid) {
		this.nns_bssid = nns_bssid;
	}

}
