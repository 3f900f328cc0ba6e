/*
 * Serializable record of one evaluation: score, power readings, times and ids, all as public
 * Strings.
 */
package com.pd.jlm.entity;

import java.io.Serializable;

public class EvaluateEntity implements Serializable{

	/**
	 * Fixed, so serialized copies stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = -7599369679117171503L;

	public String max_power;
	
	public String average_power;
	
	public String id;
	
	public String evaluate_score;
	
	public String user_id;
	
	public String rated_power;
	
	public String time;
	
	public String min_power;
	
	public String device_id;
	
	public String evaluate_time;
	public String device_name;
	
	public String realtime_power;
	
	

}
