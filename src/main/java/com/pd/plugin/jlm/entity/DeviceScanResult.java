/*
 * Serializable record of one scanned or listed device, filled through getters and setters and read
 * by the list adapter and LongConnectController. The adapter matches devices by mac and fills in
 * nickname. The controller reads modelType, bssid, mac, firmware_tcp_ip, firmware_tcp_port and
 * lastFreshTime to choose and address each status poll. Some data has two routes: device_id has
 * two accessor pairs, isErrPass is public beside its accessors, and totalRuntime and total_runtime
 * are separate fields.
 */
package com.pd.plugin.jlm.entity;

import com.pd.plugin.jlm.protocol.CmdStatusEntity;
import com.pd.plugin.jlm.protocol.ProtocolEntity;

import java.io.Serializable;

/**
 * 设备扫描结果实体.
 */
public class DeviceScanResult implements Serializable {
	/**
	 * Fixed so that serialized forms keep matching this class across compatible field changes.
	 * Changing it stops older serialized forms from being read.
	 */
	private static final long serialVersionUID = 17273456L;
	
	private String name;
	/**
	 * Read and written through getNickName and setNickName. The adapter writes a default J1_ name
	 * here when it is empty.
	 */
	private String nickname;
	/**
	 * Shared by getDevice_id/setDevice_id and getDeviceId/setDeviceId, so either pair reads and
	 * writes this one field.
	 */
	private String device_id;
	
	private int corporationId;
	
	/** 设备mac */
	private String mac;
	
	private String version;
	/** 是否加锁 */
	private boolean isLocked;
	/** 最后同步时间 */
	private long lastFreshTime;

	/** bssid */
	private String bssid;
	
	/** 是否tcp在线 */
	private boolean isTcpOnLine;
	/** 是否udp在线 */
	private boolean isUdpOnLine;
	/** 设备ip */
	private String ip;
	/** 手机mac */
	private String phoneMac;
	/** 长协议 */
	private ProtocolEntity entity;
	/** 设备类型 */
	private int deviceType = 4;	
	
	private int product_id ;
	/**
	 * Java serialization also writes entity and status because neither is transient. Their classes
	 * must therefore be serializable for this object to serialize.
	 */
	private CmdStatusEntity status;
	/**
	 * Starts at 0 until set.
	 */
	private int remoteOnLine = 0;
	
	/**
	 * Kept apart from total_runtime, and each has its own accessor pair, so setting one leaves the
	 * other unchanged.
	 */
	private String totalRuntime;//累计开机时间
	
	/**
	 * Public, so it can be set directly as well as through setErrPass.
	 */
	public boolean isErrPass;
	
	private String model;
	/**
	 * Exposed as getBindPhone and setBindPhone.
	 */
	private String bind_phone ;
	private String total_runtime;
	/**
	 * Together with firmware_tcp_port, the address LongConnectController sends TCP status polls
	 * to.
	 */
	private String firmware_tcp_ip;
	private int firmware_tcp_port;
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	/** 设备连接类型 */
	private int modelType;
	/** 设备密码 */
	private String password;
	/** ssid */
	private String ssid;
	/** 是否选择 */
	private boolean isChecked;
	
	/**
	 * In LongConnectController, 1 means the device is polled over UDP, and 0 means UDP or TCP is
	 * picked by bssid. Devices with any other value are not polled.
	 */
	public int getModelType() {
		return modelType;
	}
	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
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
	public String getTotal_runtime() {
		return total_runtime;
	}
	public void setTotal_runtime(String total_runtime) {
		this.total_runtime = total_runtime;
	}
	public String getBindPhone() {
		return bind_phone;
	}
	public void setBindPhone(String bind_phone) {
		this.bind_phone = bind_phone;
	}
	public String getBssid() {
		return bssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getNickName() {
		return nickname;
	}
	public void setNickName(String nickname) {
		this.nickname = nickname;
	}
	public ProtocolEntity getEntity() {
		return entity;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setEntity(ProtocolEntity entity) {
		this.entity = entity;
	}

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneMac() {
		return phoneMac;
	}
	public void setPhoneMac(String phoneMac) {
		this.phoneMac = phoneMac;
	}
	/**
	 * The adapter compares this ignoring case for the check box, but exactly when renaming.
	 */
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Returns 4 unless set otherwise.
	 */
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	/**
	 * LongConnectController compares this with the current time in milliseconds. More than 10000
	 * behind sends message 512 for the device's list index.
	 */
	public long getLastFreshTime() {
		return lastFreshTime;
	}
	public void setLastFreshTime(long lastFreshTime) {
		this.lastFreshTime = lastFreshTime;
	}
	public CmdStatusEntity getStatus() {
		return status;
	}
	public void setStatus(CmdStatusEntity status) {
		this.status = status;
	}
	public int getRemoteOnLine() {
		return remoteOnLine;
	}
	public void setRemoteOnLine(int remoteOnLine) {
		this.remoteOnLine = remoteOnLine;
	}
	public boolean isTcpOnLine() {
		return isTcpOnLine;
	}
	public void setTcpOnLine(boolean isTcpOnLine) {
		this.isTcpOnLine = isTcpOnLine;
	}
	public boolean isUdpOnLine() {
		return isUdpOnLine;
	}
	public void setUdpOnLine(boolean isUdpOnLine) {
		this.isUdpOnLine = isUdpOnLine;
	}
	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	public String getDeviceId() {
		return device_id;
	}
	public void setDeviceId(String deviceId) {
		this.device_id = deviceId;
	}
	public String getTotalRuntime() {
		return totalRuntime;
	}
	public void setTotalRuntime(String totalRuntime) {
		this.totalRuntime = totalRuntime;
	}
	public boolean isErrPass() {
		return isErrPass;
	}
	public void setErrPass(boolean isErrPass) {
		this.isErrPass = isErrPass;
	}
	public int getCorporationId() {
		return corporationId;
	}
	public void setCorporationId(int corporationId) {
		this.corporationId = corporationId;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getProductId() {
		return product_id;
	}
	public void setProductId(int productId) {
		this.product_id = productId;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	/**
	 * Lists every instance field, with entity and status shown through their own toString.
	 */
	@Override
	public String toString() {
		return "DeviceScanResult [name=" + name + ", nickname=" + nickname
				+ ", device_id=" + device_id + ", mac=" + mac + ", version="
				+ version + ", isLocked=" + isLocked + ", lastFreshTime="
				+ lastFreshTime + ", bssid=" + bssid + ", isTcpOnLine="
				+ isTcpOnLine + ", isUdpOnLine=" + isUdpOnLine + ", ip=" + ip
				+ ", phoneMac=" + phoneMac + ", entity=" + entity
				+ ", deviceType=" + deviceType + ", product_id=" + product_id
				+ ", status=" + status + ", remoteOnLine=" + remoteOnLine
				+ ", totalRuntime=" + totalRuntime + ", isErrPass=" + isErrPass
				+ ", corporationId=" + corporationId + ", model=" + model
				+ ", bind_phone=" + bind_phone + ", total_runtime="
				+ total_runtime + ", firmware_tcp_ip=" + firmware_tcp_ip
				+ ", firmware_tcp_port=" + firmware_tcp_port + ", modelType="
				+ modelType + ", password=" + password + ", ssid=" + ssid
				+ ", isChecked=" + isChecked + "]";
	}
}
