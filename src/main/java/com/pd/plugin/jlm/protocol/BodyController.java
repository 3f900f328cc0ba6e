/*
 * A lazily created singleton that turns raw frames into result objects and fills ProtocolEntity
 * frames for outgoing requests. The analyze methods parse bytes into a ProtocolEntity, compare its
 * cmd with the expected Cmd and read the body only on a match, returning null, false or an
 * unsuccessful result otherwise. The build methods change the entity passed in and return its
 * getBytes; only buildDefaultOnOff and buildRequest recompute the checksum.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.entity.DeviceScanResult;
import com.pd.plugin.jlm.entity.OperateOnOffResult;
import com.pd.plugin.jlm.entity.OperateResult;
import com.pd.plugin.jlm.entity.RequestInfo;
import com.pd.plugin.jlm.util.DataHelper;

/**
 * 协议报文的解析与构建
 */
public class BodyController {
	
	private static BodyController instance;
	
	
	private BodyController(){
	}
	
	public static BodyController getInstance(){
		if(instance == null){
			instance = new BodyController();
		}
		return instance;
	}
	
	/**
	 * Parses through ProtocolUtils.reverseProtocol instead of setBytes; returns null when the cmd
	 * differs.
	 */
	public CsTimerEntity[] analyzeCsTimers(byte[] bytes,Cmd cmd){
		ProtocolEntity e = ProtocolUtils.reverseProtocol(bytes);
		if(e.getCmd() == cmd.num()){
			return ProtocolBodyUtils.analyzeCmdRTimer(e.getBody());
		}
		return null;
	}

	/**
	 * 获取cmd_get_status
	 */
	public DeviceScanResult analyzeCmdStatus(byte[] bytes,Cmd cmd){
		DeviceScanResult device = null;
		ProtocolEntity e = new ProtocolEntity();
		e.setBytes(bytes,0);
		// On a cmd match the device gets its MAC from the frame's source MAC and its locked state
		// from the bound flag; otherwise null is returned.
		if(e.getCmd() == cmd.num()){
			CmdStatusEntity status = new CmdStatusEntity();
			status.setBytes(e.getBody(),0);
			device = new DeviceScanResult();
			device.setMac(e.getSrcMac());
			device.setStatus(status);
			device.setLocked(e.getFlagIsBound());
		}
		return device;
	}
	

	/**
	 * Returns the parsed entity whatever its cmd; the cmd argument is not checked.
	 */
	public ProtocolEntity analyzeCmdOnOff(byte[] bytes,Cmd cmd){
		OperateOnOffResult arr = new OperateOnOffResult();
		ProtocolEntity e = new ProtocolEntity();
		e.setBytes(bytes,0);
		return e;
	}

	public boolean analyzeTestCmdOnOff(byte[] bytes,Cmd cmd){
		ProtocolEntity e = new ProtocolEntity();
		e.setBytes(bytes,0);
		boolean[] OnOff = null;
		int temp = 0;
		if(e.getCmd() == cmd.num()){
			// The first four body bytes become an int, which is expanded into per-outlet flags;
			// only flag 0 is returned.
			OnOff = ProtocolBodyUtils.analyzeOnOff16Stat(DataHelper.bytesToInt(e.getBody(), temp));
			return OnOff[0];
		}
		return false;
	}
	
	/**
	 * The reply swaps addresses: the old source MAC becomes the destination and a fixed source is
	 * set; index is written into the type field, and the checksum is recomputed last.
	 */
	public byte[] buildDefaultOnOff(ProtocolEntity e,int onOff,Cmd cmd,byte index){
			int bit = 0;
			onOff = ProtocolBodyUtils.buildOnOffBody(bit, onOff);
			
			e.setFlag((byte) 1);
			e.setDestMac(e.getSrcMac());
			e.setSrcMac("8600000000000");
			e.setCmd(cmd);
			e.setType(index);
			e.setBody(DataHelper.intToBytes(onOff));
			e.setChecksum(ProtocolEntity.countCheckSum(e.getBytes()));
			return e.getBytes();
	}
	
	/**
	 * Writes every field of info into info.entity in place, so the caller's entity is changed as
	 * well as returned.
	 */
	public byte[] buildRequest(RequestInfo info){
		ProtocolEntity e = info.entity;
		e.setFlag(info.flag);
		e.setDestMac(info.destMac);
		e.setSrcMac(info.srcMac);
		e.setCmd(info.cmd);
		e.setType(info.type);
		e.setBody(info.body);
		e.setChecksum(ProtocolEntity.countCheckSum(e.getBytes()));
		return e.getBytes();
	}
	
	/**
	 * Changes cmd and body without recomputing the checksum.
	 */
	public byte[] buildOnOff(ProtocolEntity e,int bit,int onOff,Cmd cmd){
		onOff = ProtocolBodyUtils.buildOnOffBody(bit, onOff);
		e.setCmd(cmd);
		e.setBody(DataHelper.intToBytes(onOff));
		return e.getBytes();
	}
	
	
	public byte[] buildSetServer(ProtocolEntity e,CmdSetServer server,Cmd cmd){
		e.setCmd(cmd);
		e.setBody(server.getBytes());
		return e.getBytes();
	}
	
	
	/**
	 * success is set only when the cmd matches and the body's first int is zero or more; e.g. a
	 * result of -1, or a different cmd, leaves success false.
	 */
	public OperateResult analyzeCommonResult(byte[] bytes,int operate,Cmd cmd){
		ProtocolEntity e = new ProtocolEntity();
		OperateResult ore = new OperateResult();
		ore.operate = operate;
		e.setBytes(bytes,0);
		if(cmd.num() == e.getCmd()){
			byte[] body = e.getBody();
			int  result = DataHelper.bytesToInt(body, 0);
			ore.result = result;
			if(result >= 0){
				ore.success = true;
			}
		}
		return ore;
	}
}
