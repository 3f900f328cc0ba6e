/*
 * Describes one device plugin as a mutable bean: product and device identity, firmware version and
 * address, logo, plugin and entrance strings, a status, three spare string slots and a progress
 * value. Two constructors fill most fields at once, and everything else, including status, is
 * reached through getters and setters that store and return values unchanged.
 */
package com.pd.jlm.entity;

public class PluginEntity
{
	private String product_id;
	private String device_type;
	private String device_model;
	private String device_name;
	private String nns_firmware_ver;
	private String nns_firmware_url;
	/**
	 * Neither constructor sets this, so status stays 0 until setStatus is called.
	 */
	private int status;
	private String online_logo_url;
	private String offline_logo_url;
	private String plugin_url;
	private String plugin_version;
	private String plugin_desc;
	private String plugin_entrance;

	/**
	 * These three spare strings are set by neither constructor and stay null until their setters
	 * run.
	 */
	private String other1;
	private String other2;
	private String other3;

	/**
	 * Taken as given by both constructors; the code places no range on it, so any int, negative
	 * included, is kept.
	 */
	private int progress;

	/**
	 * Leaves the firmware version and URL null, unlike the longer constructor; all other passed
	 * values are stored as is, without null checks.
	 */
	public PluginEntity(String product_id, String device_type, String device_model, String device_name,
			String online_logo_url, String offline_logo_url, String plugin_url, String plugin_version,
			String plugin_desc, String plugin_entrance,int progress)
	{
		this.product_id = product_id;
		this.device_type = device_type;
		this.device_model = device_model;
		this.device_name = device_name;
		this.online_logo_url = online_logo_url;
		this.offline_logo_url = offline_logo_url;
		this.plugin_url = plugin_url;
		this.plugin_version = plugin_version;
		this.plugin_desc = plugin_desc;
		this.plugin_entrance = plugin_entrance;
		this.progress = progress;
	}
	/**
	 * Fills the same fields as the shorter constructor and also stores the firmware version and
	 * URL, so only status and the three spare strings keep their defaults.
	 */
	public PluginEntity(int _ID, String product_id, String device_type, String device_model, String device_name,
			String nns_firmware_ver, String nns_firmware_url, String online_logo_url, String offline_logo_url,
			String plugin_url, String plugin_version, String plugin_desc, String plugin_entrance,int progress)
	{
		this.product_id = product_id;
		this.device_type = device_type;
		this.device_model = device_model;
		this.device_name = device_name;
		this.nns_firmware_ver = nns_firmware_ver;
		this.nns_firmware_url = nns_firmware_url;
		this.online_logo_url = online_logo_url;
		this.offline_logo_url = offline_logo_url;
		this.plugin_url = plugin_url;
		this.plugin_version = plugin_version;
		this.plugin_desc = plugin_desc;
		this.plugin_entrance = plugin_entrance;
		this.progress = progress;
	}

	/**
	 * Getters here and below return the stored reference directly; string fields may be null when
	 * neither a constructor nor a setter filled them.
	 */
	public String getProduct_id()
	{
		return product_id;
	}

	public void setProduct_id(String product_id)
	{
		this.product_id = product_id;
	}

	public String getDevice_type()
	{
		return device_type;
	}

	public void setDevice_type(String device_type)
	{
		this.device_type = device_type;
	}

	public String getDevice_model()
	{
		return device_model;
	}

	public void setDevice_model(String device_model)
	{
		this.device_model = device_model;
	}

	public String getDevice_name()
	{
		return device_name;
	}

	public void setDevice_name(String device_name)
	{
		this.device_name = device_name;
	}

	public String getNns_firmware_ver()
	{
		return nns_firmware_ver;
	}

	public void setNns_firmware_ver(String nns_firmware_ver)
	{
		this.nns_firmware_ver = nns_firmware_ver;
	}

	public String getNns_firmware_url()
	{
		return nns_firmware_url;
	}

	public void setNns_firmware_url(String nns_firmware_url)
	{
		this.nns_firmware_url = nns_firmware_url;
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Replaces the status with no range check; the class itself gives no meaning to particular
	 * values.
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getOnline_logo_url()
	{
		return online_logo_url;
	}

	public void setOnline_logo_url(String online_logo_url)
	{
		this.online_logo_url = online_logo_url;
	}

	public String getOffline_logo_url()
	{
		return offline_logo_url;
	}

	public void setOffline_logo_url(String offline_logo_url)
	{
		this.offline_logo_url = offline_logo_url;
	}

	public String getPlugin_url()
	{
		return plugin_url;
	}

	public void setPlugin_url(String plugin_url)
	{
		this.plugin_url = plugin_url;
	}

	public String getPlugin_version()
	{
		return plugin_version;
	}

	public void setPlugin_version(String plugin_version)
	{
		this.plugin_version = plugin_version;
	}

	public String getPlugin_desc()
	{
		return plugin_desc;
	}

	public void setPlugin_desc(String plugin_desc)
	{
		this.plugin_desc = plugin_desc;
	}

	public String getPlugin_entrance()
	{
		return plugin_entrance;
	}

	public void setPlugin_entrance(String plugin_entrance)
	{
		this.plugin_entrance = plugin_entrance;
	}

	public String getOther1()
	{
		return other1;
	}

	public void setOther1(String other1)
	{
		this.other1 = other1;
	}

	public String getOther2()
	{
		return other2;
	}

	public void setOther2(String other2)
	{
		this.other2 = other2;
	}

	public String getOther3()
	{
		return other3;
	}

	public void setOther3(String other3)
	{
		this.other3 = other3;
	}

	public int getProgress()
	{
		return progress;
	}

	/**
	 * Overwrites progress unchecked; any clamping to a range is left to the caller.
	 */
	public void setProgress(int progress)
	{
		this.progress = progress;
	}
	
	
}
