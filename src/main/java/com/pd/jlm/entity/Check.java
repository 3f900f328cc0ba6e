/*
 * Plain holder pairing a date with two flags, isHave and isToday, with no logic of its own.
 */
package com.pd.jlm.entity;

import java.util.Date;

public class Check {

	private Date date;
	private boolean isToday;

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public Check() {
	}

	/**
	 * Sets only date and isHave; isToday stays false until setToday is called.
	 */
	public Check(Date date, boolean isHave) {
		super();
		this.date = date;
		this.isHave = isHave;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	private boolean isHave;

	public boolean isHave() {
		return isHave;
	}

	public void setHave(boolean isHave) {
		this.isHave = isHave;
	}

}
