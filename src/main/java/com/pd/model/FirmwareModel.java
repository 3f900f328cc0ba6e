/*
 * Holds one firmware record as a LiteOrm entity stored in table tb_firmware, linked many-to-one to
 * the PluginModel that owns it. Beyond that link it carries a version string, a download URL, a
 * TCP host and port, a server id, product and device descriptors, and two logo URLs for the online
 * and offline states. The constructor fills every field at once, and plain getters and setters
 * expose each one. Instances can therefore be built from parsed data in one call and then handed
 * to the ORM or read back from it.
 */
package com.pd.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.Table;

@Table("tb_firmware")
public class FirmwareModel extends BaseModel{

	private static final long serialVersionUID = 1L;
	 
	/**
	 * Back-reference to the owning plugin, which declares the matching one-to-many array
	 * nns_firmware_info; it stays null when the constructor or setter is given null.
	 */
	@Mapping(Mapping.Relation.ManyToOne)
	private PluginModel pluginModel;
	@Column("firmware_ver")
	private String firmware_ver;
	@Column("firmware_url")
	private String firmware_url;
	@Column("firmware_tcp_ip")
	private String firmware_tcp_ip;
	/**
	 * Port and server id are primitive ints, so a record that never sets them holds 0 rather than
	 * null.
	 */
	@Column("firmware_tcp_port")
	private int firmware_tcp_port;
	@Column("firmware_server_id")
	private int firmware_server_id;
	@Column("product_id")
	private String product_id;
	@Column("device_type")
	private String device_type;
	@Column("device_model")
	private String device_model;
	@Column("device_name")
	private String device_name;
	@Column("online_logo_url")
	private String online_logo_url;
	@Column("offline_logo_url")
	private String offline_logo_url;
	
	public FirmwareModel(PluginModel pluginModel, String firmware_ver,
			String firmware_url, String firmware_tcp_ip,
			int firmware_tcp_port, int firmware_server_id, String product_id, String device_type,
			String device_model, String device_name, String online_logo_url,
			String offline_logo_url) {
		// Assigns the arguments unchanged with no checks, so null strings and a null plugin are
		// stored exactly as given.
		super();
		this.pluginModel = pluginModel;
		this.firmware_ver = firmware_ver;
		this.firmware_url = firmware_url;
		this.firmware_tcp_ip = firmware_tcp_ip;
		this.firmware_tcp_port = firmware_tcp_port;
		this.firmware_server_id = firmware_server_id;
		this.product_id = product_id;
		this.device_type = device_type;
		this.device_model = device_model;
		this.device_name = device_name;
		this.online_logo_url = online_logo_url;
		this.offline_logo_url = offline_logo_url;
	}
	public PluginModel getPluginModel() {
		return pluginModel;
	}
	public void setPluginModel(PluginModel pluginModel) {
		this.pluginModel = pluginModel;
	}
	public String getFirmware_ver() {
		return firmware_ver;
	}
	public void setFirmware_ver(String firmware_ver) {
		this.firmware_ver = firmware_ver;
	}
	public String getFirmware_url() {
		return firmware_url;
	}
	public void setFirmware_url(String firmware_url) {
		this.firmware_url = firmware_url;
	}
	public String getFirmware_tcp_ip() {
		return firmware_tcp_ip;
	}
	public void setFirmware_tcp_ip(String firmware_tcp_ip) {
		this.firmware_tcp_ip = firmware_tcp_ip;
	}
	public int getFirmware_tcp_port() {
		return firmware_tcp_port;
	}
	public void setFirmware_tcp_port(int firmware_tcp_port) {
		this.firmware_tcp_port = firmware_tcp_port;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public String getDevice_model() {
		return device_model;
	}
	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getOnline_logo_url() {
		return online_logo_url;
	}
	public void setOnline_logo_url(String online_logo_url) {
		this.online_logo_url = online_logo_url;
	}
	public String getOffline_logo_url() {
		return offline_logo_url;
	}
	public void setOffline_logo_url(String offline_logo_url) {
		this.offline_logo_url = offline_logo_url;
	}
	
	
	public int getFirmware_server_id() {
		return firmware_server_id;
	}
	public void setFirmware_server_id(int firmware_server_id) {
		this.firmware_server_id = firmware_server_id;
	}
	@Override
	public String toString() {
		// Builds a debug string by concatenation, so null fields print as null; the plugin part
		// comes from PluginModel.toString, which in turn lists its own firmware array.
		return "FirmwareModel [pluginModel=" + pluginModel + ", firmware_ver="
				+ firmware_ver + ", firmware_url=" + firmware_url
				+ ", firmware_tcp_ip=" + firmware_tcp_ip
				+ ", firmware_tcp_port=" + firmware_tcp_port
				+ ", firmware_server_id=" + firmware_server_id
				+ ", product_id=" + product_id
				+ ", device_type=" + device_type + ", device_model="
				+ device_model + ", device_name=" + device_name
				+ ", online_logo_url=" + online_logo_url
				+ ", offline_logo_url=" + offline_logo_url + "]";
	}
	
}
