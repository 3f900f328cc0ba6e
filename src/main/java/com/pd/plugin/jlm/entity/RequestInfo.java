/*
 * Holds one request's command, flag, type, MACs, entity and body; type starts at -1.
 */
package com.pd.plugin.jlm.entity;

import com.pd.plugin.jlm.protocol.ProtocolEntity;

/**
 * 请求信息.
 */
public class RequestInfo {

	public Cmd cmd;
	public byte flag;
	public byte type = -1;
	public String destMac;
	public String srcMac;
	public ProtocolEntity entity;
	public byte[] body;
}
