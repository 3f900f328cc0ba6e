/*
 * Names the plugin_info table and its columns, and builds the SQL that creates the table and the
 * SQL that drops it on upgrade. In the create statement, _id comes first as the autoincrement key
 * and progress comes last. Those two are the only INTEGER columns. The firmware version and URL
 * columns are TEXT and all the others are CHAR.
 */
package com.pd.jlm.cons;

public final class PluginCons {

	// TABLE
	public final static String TB_PLUGIN = "plugin_info";
	public final static String TB_PLUGIN_ID = "_id";
	public final static String TB_PLUGIN_TYPE = "device_type";
	public final static String TB_PLUGIN_MODE = "device_model";
	public final static String TB_PLUGIN_NAME = "device_name";
	public final static String TB_PLUGIN_FIRMWARE_VER = "nns_firmware_ver";
	public final static String TB_PLUGIN_FIRMWARE_URL = "nns_firmware_url";
	public final static String TB_PLUGIN_URL = "plugin_url";                   //apk下载地址
	public final static String TB_PLUGIN_ONLINE_LOGO = "online_logo_url";
	public final static String TB_PLUGIN_OFFLINE_LOGO = "offline_logo_url";
	public final static String TB_PLUGIN_VERSION = "plugin_version";           //apk版本号
	public final static String TB_PLUGIN_DESC = "plugin_desc";                 //apk描述
	public final static String TB_PLUGIN_ENTRANCE = "plugin_entrance";         //apk打开方式
	public final static String TB_PLUGIN_PRODUCT_ID = "product_id";          //产品ID
	public final static String TB_PLUGIN_OTHER1 = "other1";
	public final static String TB_PLUGIN_OTHER2 = "other2";
	public final static String TB_PLUGIN_OTHER3 = "other3";
	public final static String TB_PLUGIN_PROGRESS = "progress";
	
	/**
	 * Assembled from the constants when the class loads, so renaming a column constant also
	 * changes the created schema. product_id is declared CHAR, while RestClient holds product ids
	 * as ints.
	 */
	public static final String TB_PLUGIN_SQL_CREATE = "CREATE TABLE " + TB_PLUGIN + "(" 
			+ TB_PLUGIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ TB_PLUGIN_PRODUCT_ID + " CHAR, "
			+ TB_PLUGIN_TYPE + " CHAR, "
			+ TB_PLUGIN_MODE + " CHAR, " 
			+ TB_PLUGIN_NAME + " CHAR, "
			+ TB_PLUGIN_FIRMWARE_VER + " TEXT, " 
			+ TB_PLUGIN_FIRMWARE_URL + " TEXT, "
			+ TB_PLUGIN_ONLINE_LOGO + " CHAR, "
			+ TB_PLUGIN_OFFLINE_LOGO + " CHAR, " 
			+ TB_PLUGIN_URL + " CHAR, "
			+ TB_PLUGIN_VERSION + " CHAR, "  
			+ TB_PLUGIN_DESC + " CHAR, " 
			+ TB_PLUGIN_ENTRANCE + " CHAR, "
			+ TB_PLUGIN_OTHER1 + " CHAR, "
			+ TB_PLUGIN_OTHER2 + " CHAR, " 
			+ TB_PLUGIN_OTHER3 + " CHAR, "
			+ TB_PLUGIN_PROGRESS + " INTEGER)"; 
	/**
	 * Drops the whole table, so every stored plugin row and its progress value is lost. It
	 * contains no CREATE, so TB_PLUGIN_SQL_CREATE has to run after it.
	 */
	public static final String TB_PLUGIN_SQL_UPGRADE = "DROP TABLE IF EXISTS " + TB_PLUGIN;
	
}
