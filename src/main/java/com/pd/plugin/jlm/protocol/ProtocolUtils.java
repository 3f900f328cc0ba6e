/*
 * Static builders that return packets from the app to a device, ready to send. Each fills the same
 * header: sn 1, version 5, app type, and flag 1 so the need-answer bit is set. Each then sets the
 * body and computes the checksum last from getBytes, so getBytes on the returned entity is
 * complete.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.entity.Cmd;
import com.pd.plugin.jlm.util.DataHelper;

public class ProtocolUtils {
	/**
	 * The body is null, so len is SIZE, and deviceIp is left null.
	 */
	public static ProtocolEntity getEntityByCmdStatus(String phoneMac,String deviceMac){
		ProtocolEntity protocolEntity=new ProtocolEntity();
		protocolEntity.setSn((byte) 1);
		protocolEntity.setVersion((byte) 0x05);
		protocolEntity.setType(ProtocolEntity.TYPE_APP);
		protocolEntity.setCmd(Cmd.status);
		protocolEntity.setFlag((byte) 1);
		protocolEntity.setSrcMac(phoneMac);
		protocolEntity.setDestMac(deviceMac);
		protocolEntity.setCheckCode(ProtocolEntity.CHECKCODE);
		protocolEntity.setBody(null);
		protocolEntity.setChecksum(ProtocolEntity.countCheckSum(protocolEntity.getBytes()));
		return protocolEntity;
	}
	
    /**
     * The on/off states are packed into one int by buildOnOffBody and sent as its bytes. deviceIp
     * rides along on the object but is not in the packet.
     */
    public static ProtocolEntity getEntityByOnOff(String deviceIp,String phoneMac,String deviceMac, int[] onOffStatus){
    	ProtocolEntity protocolEntity=new ProtocolEntity();
		protocolEntity.setSn((byte) 1);
		protocolEntity.setVersion((byte) 0x05);
		protocolEntity.setType(ProtocolEntity.TYPE_APP);						
		protocolEntity.setCmd(Cmd.control);
		protocolEntity.setFlag((byte) 1);
		protocolEntity.setSrcMac(phoneMac);
		protocolEntity.setDestMac(deviceMac);
		protocolEntity.setCheckCode(ProtocolEntity.CHECKCODE);
		protocolEntity.setDeviceIp(deviceIp);
		int onOff = ProtocolBodyUtils.buildOnOffBody(onOffStatus);
        protocolEntity.setBody(DataHelper.intToBytes(onOff));
        protocolEntity.setChecksum(ProtocolEntity.countCheckSum(protocolEntity.getBytes()));
        return protocolEntity;
    }
    
    /**
     * Locking sends the phone number from AppEngine, encoded with buildMacBytes. Unlocking sends
     * "0" in the same encoding. The check code only has to be set before the checksum is computed.
     */
    public static ProtocolEntity getEntityByLock(String deviceIp,String phoneMac,String deviceMac,boolean is2lock){
    	ProtocolEntity entity = new ProtocolEntity();
        entity.setSn((byte) 1);
        entity.setVersion((byte) 0x05);
        entity.setType(ProtocolEntity.TYPE_APP);
        entity.setCmd(Cmd.bound);
        entity.setFlag((byte) 1);
        entity.setSrcMac(phoneMac);
        entity.setDestMac(deviceMac);
        if(is2lock){
        	entity.setBody(ProtocolBodyUtils.buildMacBytes(AppEngine.getInstance().getPhoneNum()));	// 申请设备锁定
		}else{
        	entity.setBody(ProtocolBodyUtils.buildMacBytes("0"));
        }
        entity.setCheckCode(ProtocolEntity.CHECKCODE);
        entity.setChecksum(ProtocolEntity.countCheckSum(entity.getBytes()));
        entity.setDeviceIp(deviceIp);
        return entity;
    }
    
    
    public static ProtocolEntity reverseProtocol(byte[] bytes){
    	return null;
    }

}
