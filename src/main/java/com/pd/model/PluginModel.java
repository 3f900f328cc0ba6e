/*
 * Holds one plugin record as a LiteOrm entity in table tb_plugin: its name, logo URL, download
 * URL, version, description, entrance string and an integer progress value. It also keeps a
 * one-to-many array of the FirmwareModel records that point back to it. The constructor sets every
 * field at once, and the getters and setters pass values through unchanged.
 */
package com.pd.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.Table;

import java.util.Arrays;

@Table("tb_plugin")
public class PluginModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	@Column("plugin_name")
	private String plugin_name;
	@Column("logo_url")
	private String logo_url;
	@Column("plugin_url")
	private String plugin_url; 
	@Column("plugin_version")
	private String plugin_version; 
	@Column("plugin_desc")
	private String plugin_desc; 
	@Column("plugin_entrance")
	private String plugin_entrance; 
	/**
	 * Array side of the one-to-many link; each FirmwareModel in it has a many-to-one pluginModel
	 * field pointing back here. The getter returns this same array and the setter stores the
	 * caller's array, so element changes are shared with the caller.
	 */
	@Mapping(Mapping.Relation.OneToMany)
	private FirmwareModel[] nns_firmware_info;
	/**
	 * Primitive int, so it starts at 0 unless set; no range is enforced here.
	 */
	@Column("progress")
	private int progress;
	public PluginModel(String plugin_name, String logo_url, String plugin_url,
			String plugin_version, String plugin_desc, String plugin_entrance,
			FirmwareModel[] nns_firmware_info, int progress) {
		super();
		this.plugin_name = plugin_name;
		this.logo_url = logo_url;
		this.plugin_url = plugin_url;
		this.plugin_version = plugin_version;
		this.plugin_desc = plugin_desc;
		this.plugin_entrance = plugin_entrance;
		this.nns_firmware_info = nns_firmware_info;
		this.progress = progress;
	}
	public String getPlugin_name() {
		return plugin_name;
	}
	public void setPlugin_name(String plugin_name) {
		this.plugin_name = plugin_name;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
	public String getPlugin_url() {
		return plugin_url;
	}
	public void setPlugin_url(String plugin_url) {
		this.plugin_url = plugin_url;
	}
	public String getPlugin_version() {
		return plugin_version;
	}
	public void setPlugin_version(String plugin_version) {
		this.plugin_version = plugin_version;
	}
	public String getPlugin_desc() {
		return plugin_desc;
	}
	public void setPlugin_desc(String plugin_desc) {
		this.plugin_desc = plugin_desc;
	}
	public String getPlugin_entrance() {
		return plugin_entrance;
	}
	public void setPlugin_entrance(String plugin_entrance) {
		this.plugin_entrance = plugin_entrance;
	}
	public FirmwareModel[] getNns_firmware_info() {
		return nns_firmware_info;
	}
	public void setNns_firmware_info(FirmwareModel[] nns_firmware_info) {
		this.nns_firmware_info = nns_firmware_info;
	}
	
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	@Override
	public String toString() {
		// Arrays.toString prints null for a null array and otherwise calls each FirmwareModel's
		// toString, whose output includes its pluginModel.
		return "PluginModel [plugin_name=" + plugin_name + ", logo_url="
				+ logo_url + ", plugin_url=" + plugin_url + ", plugin_version="
				+ plugin_version + ", plugin_desc=" + plugin_desc
				+ ", plugin_entrance=" + plugin_entrance
				+ ", nns_firmware_info="
				+ Arrays.toString(nns_firmware_info) + ", progress=" + progress
				+ "]";
	}
	
	
}
