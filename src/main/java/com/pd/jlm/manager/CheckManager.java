/*
 * Saves and reads check-in record strings per phone and week offset in a private preferences file,
 * with friends' records under separate keys, and expands a record string into a day list for
 * display. getList marks days whose yyyy-MM-dd text appears in the string and pads both ends so
 * rows align to Sunday-to-Saturday weeks.
 */
package com.pd.jlm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pd.jlm.entity.Check;
import com.pd.jlm.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckManager
{
	public static final String SP_CHECK_LOG = "checklog";
	
	/**
	 * Cached on first use and shared by all instances; later calls ignore their context.
	 */
	private static SharedPreferences preference;
	
	/**
	 * 读取本地的历史签到记录
	 *
	 * @param context
	 * @param phone
	 * @return
	 */
	public String getCheckDays(Context context, String phone, int weeks)
	{
		String string = null;
		if (!StringUtil.isNull(phone) && weeks >= 0)
		{
			if (preference == null)
			{
				preference = context.getSharedPreferences(SP_CHECK_LOG, Context.MODE_PRIVATE);
			}
			// Key is phone, underscore, week, e.g. abc_2; null comes back if the key is absent or
			// the guard above fails.
			string = preference.getString(phone + "_" + weeks, null);
		}
		return string;
	}
	
	/**
	 * 读取好友的签到记录
	 *
	 * @param context
	 * @param friendPhone
	 * @param weeks
	 */
	public String getCheckDaysFriend(Context context, String friendPhone, int weeks)
	{
		String string = null;
		if (!StringUtil.isNull(friendPhone) && weeks >= 0)
		{
			if (preference == null)
			{
				preference = context.getSharedPreferences(SP_CHECK_LOG, Context.MODE_PRIVATE);
			}
			// The _friend suffix keeps a friend's record apart from a same-phone own record.
			string = preference.getString(friendPhone + "_" + weeks + "_friend", null);
		}
		return string;
	}
	
	/***
	 * 记录本地历史签到记录
	 *
	 * @param context
	 * @param phone
	 * @param checks  近期签到记录
	 */
	public void setCheckDays(Context context, String phone, int weeks, String checks)
	{
		if (!StringUtil.isNull(phone) && weeks >= 0)
		{
			if (preference == null)
			{
				preference = context.getSharedPreferences(SP_CHECK_LOG, Context.MODE_PRIVATE);
			}
			// Whatever StringUtil.isNull rejects is saved as an empty string; commit writes
			// synchronously.
			preference.edit().putString(phone + "_" + weeks, StringUtil.isNull(checks) ? "" : checks).commit();
		}
	}
	
	/**
	 * 记录好友的签到记录
	 *
	 * @param context
	 * @param friendPhone
	 * @param checks
	 */
	public void setCheckDaysFriend(Context context, String friendPhone, int weeks, String checks)
	{
		if (!StringUtil.isNull(friendPhone) && weeks >= 0)
		{
			if (preference == null)
			{
				preference = context.getSharedPreferences(SP_CHECK_LOG, Context.MODE_PRIVATE);
			}
			preference.edit().putString(friendPhone + "_" + weeks + "_friend", StringUtil.isNull(checks) ? "" : checks)
					.commit();
		}
	}
	
	/**
	 * 生成最近days天的签到列表，前后补空位按周对齐
	 */
	public List<Check> getList(String checks, int days)
	{
		List<Check> mListWeeks = new ArrayList<Check>();
		Calendar calendar = Calendar.getInstance();
		
		int i;
		// Walks back from today, inserting at the front, so the list ends oldest first.
		for (i = 0; i < days; i++)
		{
			Check bean = new Check();
			bean.setDate(calendar.getTime());
			// Substring match: a day counts as checked if its date text appears anywhere in
			// checks.
			if (!StringUtil.isNull(checks) && checks.contains(StringUtil.dateToStr(bean.getDate(), "yyyy-MM-dd")))
			{
				bean.setHave(true);
			}
			mListWeeks.add(0, bean);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Last entry is today; days must be at least 1, or this get throws on an empty list.
		mListWeeks.get(mListWeeks.size() - 1).setToday(true);
		
		// Sunday is 1, so an oldest day on Tuesday (3) gets 2 leading blanks.
		int start = getDayWeek(mListWeeks.get(0).getDate()) - 1;
		for (i = 0; i < start; i++)
		{
			mListWeeks.add(0, new Check(null, false));
		}
		
		// A last day on Wednesday (4) appends 3 blanks, Friday (6) 1, Saturday (7) none.
		int end = 7 - getDayWeek(mListWeeks.get(mListWeeks.size() - 1).getDate());
		for (i = 0; i < end; i++)
		{
			mListWeeks.add(new Check(null, false));
		}
		
		return mListWeeks;
	}
		
	/**
	 * 获取指定日期是星期几
	 *
	 * @return
	 */
	private int getDayWeek(Date date)
	{
		// Reparsing the formatted date drops the time of day before the weekday is read.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String pTime = format.format(date);
		int Week = 0;
		
		Calendar calendar = Calendar.getInstance();
		try
		{
			calendar.setTime(format.parse(pTime));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		Week = calendar.get(Calendar.DAY_OF_WEEK);//1:周日 ... 7:周六
		
		if (Week < 0 || Week > 7)
		{
			Week = 0;
		}
		return Week;
	}
}
