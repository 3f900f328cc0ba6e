/*
 * Carries one request through the REST tasks: an action code and URL set at construction, plus an
 * optional payload object, a file path, two string extras and two int extras filled in by setters.
 * No field is validated or locked, so a task reading the message sees whatever values were last
 * set.
 */
package com.pd.jlm.communication;

public class RestMessage {
	
	private int mAction;
	private String mUrl;
	/**
	 * Kept as a plain Object; UploadTrackTask checks it and casts it to a Context.
	 */
	private Object mObj;
	private String mFilePath;
	private String mExtra1;
	private String mExtra2;
	private int mExtra3;
	private int mExtra4;
	
	
	public RestMessage(int act, String url) {
		mAction = act;
		mUrl = url;
	}
	
	public int getAction() {
		return mAction;
	}
	public void setAction(int action) {
		this.mAction = action;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public Object getObject() {
		return mObj;
	}
	
	public void setObject(Object obj) {
		this.mObj = obj;
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}
	public String getExtra1() {
		return mExtra1;
	}
	public void setExtra1(String extra) {
		this.mExtra1 = extra;
	}
	public String getExtra2() {
		return mExtra2;
	}
	public void setExtra2(String extra) {
		this.mExtra2 = extra;
	}
	public int getExtra3() {
		return mExtra3;
	}
	public void setExtra3(int extra) {
		this.mExtra3 = extra;
	}
	public int getExtra4() {
		return mExtra4;
	}
	public void setExtra4(int extra) {
		this.mExtra4 = extra;
	}
	
	
}
