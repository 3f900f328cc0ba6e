/*
 * Request object for posting a family message: method, user id and author code plus text content
 * and image, video, audio and address values, each a String stored exactly as set. This class
 * requires no field; any left unset stays null, or 0 for nns_method.
 */
package com.pd.jlm.entity;

public class MsgAddFamilyMessage {
	private int nns_method;
	private String nns_user_id;
	private String nns_author_code;
	private String nns_content;
	/**
	 * Image, video and audio are a single String each, so one value per kind fits here.
	 */
	private String nns_image;
	private String nns_video;
	private String nns_audio;
	private String nns_address;
	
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
	
	public String getNns_content() {
		return nns_content;
	}
	
	public void setNns_content(String nns_content) {
		this.nns_content = nns_content;
	}
	
	public String getNns_image() {
		return nns_image;
	}
	
	public void setNns_image(String nns_image) {
		this.nns_image = nns_image;
	}
	
	public String getNns_video() {
		return nns_video;
	}
	
	public void setNns_video(String nns_video) {
		this.nns_video = nns_video;
	}
	
	public String getNns_audio() {
		return nns_audio;
	}
	
	public void setNns_audio(String nns_audio) {
		this.nns_audio = nns_audio;
	}
	
	public String getNns_address() {
		return nns_address;
	}
	
	/**
	 * Address is free text; nothing here parses it.
	 */
	public void setNns_address(String nns_address) {
		this.nns_address = nns_address;
	}
	
}
