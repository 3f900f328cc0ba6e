/*
 * Loads country records from 26 letter-grouped string-array resources into a static cache keyed by
 * letter. Each entry is split on commas into fields that the lookups read by position: 0 name, 1
 * zone, 2 id, 3 '|'-separated MCC list, 4 phone rule regex, 5 short country code. Every lookup
 * goes through getRawData, which rebuilds the cache when it is empty or the configuration locale
 * object has changed. getCurrentCountry reads the MCC from the telephony operator strings and
 * falls back to the record whose id field is "42".
 */
package com.pd.jlm.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pd.jlm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国家简码工具类
 */
public class CountriesUtils {

	/**
	 * The LinkedHashMap keeps groups in A to Z order, so scans run by letter and the first match
	 * wins.
	 */
	private static HashMap<Character, ArrayList<String[]>> rawData = new LinkedHashMap<Character, ArrayList<String[]>>();
	/**
	 * Locale object in use when the cache was last built, used only to decide when to reload.
	 */
	private static Locale locale;

	/**
	 * 设置数据源
	 * 
	 * @param context
	 *            上下文对象
	 */
	public static void setRawData(Context context) {
		rawData.clear();
		// 依次读取26个字母分组的国家数组资源
		for (int i=R.array.smssdk_country_group_a;i<=R.array.smssdk_country_group_z;i++) {
			String[] strs = context.getResources().getStringArray(i);
			ArrayList<String[]> l = new ArrayList<String[]>();
			for (String str : strs) {
				String[] con = str.split(",");
				l.add(con);
			}
			// Key is the offset from group a plus 65, so the group_a id plus 2 gives 67, which is
			// 'C'.
			rawData.put((char) (i-R.array.smssdk_country_group_a+65), l);
		}
	}

	/**
	 * 获得本地化国家简码的结构
	 * 
	 * @return 按首字母分组的国家信息
	 */
	public static HashMap<Character, ArrayList<String[]>> getRawData(
			Context context) {
		// Uses a reference comparison, so a distinct but equal Locale object also triggers a
		// reload.
		if (rawData.isEmpty() || locale == null
				|| locale != context.getResources().getConfiguration().locale) {
			locale = context.getResources().getConfiguration().locale;
			setRawData(context);
		}
		return rawData;
	}

	/**
	 * 根据MCC获取国家
	 * 
	 * @param mcc
	 *            MCC
	 * @return 国家
	 */
	public static String[] getCountryByMCC(Context context, String mcc) {
		if (!TextUtils.isEmpty(mcc)) {
			rawData = getRawData(context);
			for (Map.Entry<Character, ArrayList<String[]>> ent : rawData
					.entrySet()) {
				ArrayList<String[]> cl = ent.getValue();
				for (String[] paire : cl) {
					// A field of "111|222" matches mcc "111" or "222".
					String[] mccArray = paire[3].split("\\|");
					for (String code : mccArray) {
						if (code.equals(mcc)) {
							return paire;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据简码获取国家
	 * 
	 * @param id
	 *            简码
	 * @return 国家
	 */
	public static String[] getCountry(Context context, String id) {
		if (!TextUtils.isEmpty(id)) {
			rawData = getRawData(context);
			for (Map.Entry<Character, ArrayList<String[]>> ent : rawData
					.entrySet()) {
				ArrayList<String[]> cl = ent.getValue();
				for (String[] paire : cl) {
					// Matches on the id field (index 2), not the short country code in field 5.
					if (paire[2].equals(id)) {
						return paire;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获得手机号码规则
	 * 
	 * @return 手机号码规则 <br/>
	 *         {区号 , 正则表达式}<br/>
	 */
	public static HashMap<String, String> getCountryRules(Context context) {
		HashMap<String, String> countryRules = new HashMap<String, String>();
		rawData = getRawData(context);
		for (Map.Entry<Character, ArrayList<String[]>> ent : rawData
				.entrySet()) {
			ArrayList<String[]> cl = ent.getValue();
			for (String[] paire : cl) {
				// Keyed by zone, so a later record with the same zone replaces the earlier rule.
				countryRules.put(paire[1], paire[4]);
			}
		}
		return countryRules;
	}

	/**
	 * 获得本地国家信息
	 * 
	 * @return
	 */
	public static HashMap<String, Object> getCountryByLau(Context context) {
		HashMap<String, Object> country = new HashMap<String, Object>();
		// The configuration locale's country code is compared with field 5 of each record.
		String countryId = context.getResources().getConfiguration().locale
				.getCountry();
		// 初始化默认值
		country.put("name", "中国");
		country.put("zone", "86");
		country.put("rule", "^1(3|5|7|8|4)\\d{9}$");
		country.put("shortName", "CN");

		rawData = getRawData(context);
		for (Map.Entry<Character, ArrayList<String[]>> ent : rawData
				.entrySet()) {
			ArrayList<String[]> cl = ent.getValue();

			for (String[] paire : cl) {
				if (paire[5].equals(countryId)) {
					country.put("name", paire[0]);
					// The zone is stored as an Integer here, while the default "86" is a String,
					// so callers can see either type; a non-numeric field throws
					// NumberFormatException.
					country.put("zone", Integer.parseInt(paire[1]));
					country.put("rule", paire[4]);
					country.put("shortName", paire[5]);
					// This break leaves only the inner loop, so later letter groups are still
					// scanned and a later match replaces this one.
					break;
				}
			}
		}
		return country;
	}

	/**
	 * 获得本地化国家 <br/>
	 * 通过getMCC()获得本地国家<br/>
	 * 如果获取不到，就直接获取默认国家的信息<br/>
	 * 
	 * @param context
	 *            上下文对象
	 * @return 当前国家信息
	 */
	public static String[] getCurrentCountry(Context context) {
		String mcc = getMCC(context);
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = getCountryByMCC(context, mcc);
		}

		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: " + mcc);
			final String DEFAULT_COUNTRY_ID = "42";
			// Used when the MCC is empty or matches no record; the result is still null if no
			// record has id "42".
			country = getCountry(context, DEFAULT_COUNTRY_ID);
		}

		return country;
	}

	/**
	 * 获得用户的MCC
	 * 
	 * @param context
	 * @return
	 */
	private static String getMCC(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperator();
		String simOperator = tm.getSimOperator();
		String mcc = null;
		// The operator string starts with a 3-digit MCC followed by the MNC, so at least 5
		// characters are required; "12345" gives "123".
		if (!TextUtils.isEmpty(networkOperator)) {
			if (networkOperator.length() >= 5) {
				mcc = networkOperator.substring(0, 3);
			}
		}
		// The SIM operator is read only when the network operator gave no MCC.
		if (TextUtils.isEmpty(mcc)) {
			if (!TextUtils.isEmpty(simOperator)) {
				if (simOperator.length() >= 5) {
					mcc = simOperator.substring(0, 3);
				}
			}
		}
		return mcc;
	}
}
