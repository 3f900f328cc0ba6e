/*
 * Formats dates with fixed SimpleDateFormat patterns and turns second counts, energy and power
 * values into display text. Unit labels come from string resources through the AppEngine context.
 * Each formatter is created inside its call, so no formatter is shared between calls.
 */
package com.pd.jlm.util;

import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 格式化工具类
 */
public class FormatUtils
{
	/**
	 * 日期格式字符串:年月日时分秒
	 */
	public static final String	PATTERN_DATATIME_MS	= "yyyy-MM-dd HH:mm:ss";

	public static int getWeekValue(Date mydate){
		Calendar cal = Calendar.getInstance();
		cal.setTime(mydate);
		// Calendar numbers the days 1 for Sunday through 7 for Saturday.
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public static String formatDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	
	public static String formatAllDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}
	
	
	public static String formatServerDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String formatTestDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String formatCNDate(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * 返回使用时常
	 * @param stringTime
	 * @return
	 */
	public static  String getUseTime(String stringTime){
		String sec = "";
		if(!StringUtil.isNull(stringTime) && !stringTime.equals("0")){
			// The input is in seconds: "90061" gives 1 day, 1 hour and 1 minute, and the leftover
			// seconds are dropped.
			Long longTime = Long.parseLong(stringTime);
			int day 	= (int) (longTime / (24*60*60));
			longTime %= (24*60*60);
			int hour = (int) (longTime / 3600);
			longTime %= 3600;
			int minute = (int) (longTime / 60);
			StringBuilder sb = new StringBuilder();
			// Zero parts are left out, so "30" gives an empty string because it has no whole
			// minute.
			if(day != 0){
				sb.append(day+AppEngine.getInstance().getContext().getResources().getString(R.string.tian));
			}
			if(hour != 0){
				sb.append(hour+AppEngine.getInstance().getContext().getResources().getString(R.string.shi));
			}
			if(minute != 0){
				sb.append(minute+AppEngine.getInstance().getContext().getResources().getString(R.string.feng));
			}
			sec = sb.toString();
		}else{
			// When StringUtil.isNull reports the input, or the input is "0", the result is zero
			// days and zero hours.
			sec = "0"+AppEngine.getInstance().getContext().getResources().getString(R.string.tian)+"0"+AppEngine.getInstance().getContext().getResources().getString(R.string.shi);
		}
		return sec;
	}
	
	/**
	 * 将秒数格式化为天、时、分、秒
	 * @param stringTime
	 * @return
	 */
	public static  String getSosCdTime(String stringTime){
		// There is no guard here, so null or non-numeric text makes parseLong throw.
		Long longTime = Long.parseLong(stringTime);
		int day 	= (int) (longTime / (24*60*60));
		longTime %= (24*60*60);
		int hour = (int) (longTime / 3600);
		longTime %= 3600;
		int minute = (int) (longTime / 60);
		longTime %= 60;
		// "3725" gives 1 hour, 2 minutes and 5 seconds.
		int second = (int) longTime.longValue();
		StringBuilder sb = new StringBuilder();
		if(day != 0){
			sb.append(day+AppEngine.getInstance().getContext().getResources().getString(R.string.tian));
		}
		if(hour != 0){
			sb.append(hour+AppEngine.getInstance().getContext().getResources().getString(R.string.shi));
		}
		if(minute != 0){
			// Seconds are shown only together with minutes or in the branch below.
			sb.append(minute+AppEngine.getInstance().getContext().getResources().getString(R.string.feng1)+second+AppEngine.getInstance().getContext().getResources().getString(R.string.miao1));
		}else{
			// With zero minutes only the seconds follow, so "3605" gives the hour label and then 5
			// seconds.
			sb.append(second+AppEngine.getInstance().getContext().getResources().getString(R.string.miao1));
		}
		return sb.toString();
	}
	
	/**
	 * 返回使用电量
	 * @param energy
	 * @return
	 */
	public static String getEnergy(long energy){
		// Divides by 3.6e9, so 7200000000 gives "2.0KW/H".
		float kwH = (float) (energy/(3.6 * Math.pow(10,9)));
		return kwH+"KW/H";
	}
	
	/**
	 * 功率单位转换
	 * @param power
	 * @return
	 */
	public static String getPower(int power){
		// 1500 gives "1.5" followed by the resource label.
		float wa = power/1000f;
		return wa+AppEngine.getInstance().getContext().getResources().getString(R.string.wa);
	}
}
