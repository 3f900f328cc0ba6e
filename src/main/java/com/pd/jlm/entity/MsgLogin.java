/*
 * Login request holding credentials, author code, language, app id, version, method, tag and phone
 * model, exposed through getters and setters with no logic.
 */
package com.pd.jlm.entity;

public class MsgLogin {

	// 用户名
	private String nns_user;
	// 密码
	private String nns_pwd;
	// authcode
	private String nns_code;
	// 语言种类
	private String nns_language;
	// app_id 品牌
	private int nns_app_id;
	// 版本
	private int nns_version;
	// 方法
	private int nns_method;
	private String nns_tag;
	// 手机型号
	private String nns_phone_model;

	public String getNns_code() {
		return nns_code;
	}

	public String getNns_phone_model() {
		return nns_phone_model;
	}

	public void setNns_phone_model(String nns_phone_model) {
		this.nns_phone_model = nns_phone_model;
	}

	public void setNns_code(String nns_code) {
		this.nns_code = nns_code;
	}

	/**
	 * Version and app id are ints, 0 until set; language and the other text fields start as null.
	 */
	public int getNns_version() {
		return nns_version;
	}

	public void setNns_version(int nns_version) {
		this.nns_version = nns_version;
	}

	/**
	 * The name accessors read and write nns_user; no field is called nns_name, so code looking for
	 * it must use these methods.
	 */
	public String getNns_name() {
		return nns_user;
	}

	public void setNns_name(String name) {
		this.nns_user = name;
	}

	public String getNns_tag() {
		return nns_tag;
	}

	public void setNns_tag(String nns_tag) {
		this.nns_tag = nns_tag;
	}

	public String getNns_pwd() {
		return nns_pwd;
	}

	/**
	 * The password is held as given; nothing here transforms it.
	 */
	public void setNns_pwd(String nns_pwd) {
		this.nns_pwd = nns_pwd;
	}

	public String getNns_language() {
		return nns_language;
	}

	public void setNns_language(String nns_language) {
		this.nns_language = nns_language;
	}

	public int getNns_method() {
		return nns_method;
	}

	public void setNns_method(int nns_method) {
		this.nns_method = nns_method;
	}

	public int getNns_app_id() {
		return nns_app_id;
	}

	public void setNns_app_id(int nns_app_id) {
		this.nns_app_id = nns_app_id;
	}

}
