/*
 * Builds outgoing protocol entities that the app sends to a device: a status query, an on/off
 * command, and a bind or unbind request. Each builder fills the same header: sn 1, version 5, app
 * type, flag 1, the phone MAC as source, the device MAC as destination and the fixed check code.
 * It then sets a body for its command, serializes the entity with getBytes and stores the checksum
 * counted over those bytes. The checksum must be taken after the header and body are in place,
 * because it is computed from their serialized form.
 */
package com.pd.cowoutletplugin.util;

import com.pd.plugin.jlm.util.DataHelper;
import com.pd.cowoutletplugin.entity.Cmd;
import com.pd.cowoutletplugin.protocol.ProtocolBodyUtils;
import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.jlm.engine.AppEngine;

public class ProtocolUtils {

    public static ProtocolEntity getEntityByCmdStatus(String phoneMac, String deviceMac) {

        ProtocolEntity pe = new ProtocolEntity();
        pe.setSn((byte) 1);
        pe.setVersion((byte) 5);
        pe.setType(ProtocolEntity.TYPE_APP);
        pe.setCmd(Cmd.status);
        pe.setFlag((byte) 1);
        pe.setSrcMac(phoneMac);
        pe.setDestMac(deviceMac);
        pe.setCheckCode(ProtocolEntity.CHECKCODE);
        // The status query carries no body, so the checksum covers the header alone.
        pe.setBody(null);
        byte[] checkBody = pe.getBytes();
        pe.setChecksum(ProtocolEntity.countCheckSum(checkBody));

        return pe;
    }

    public static ProtocolEntity getEntityByOnOff(String deviceIp, String phoneMac, String deviceMac,
                                                  int[] onOffStatus) {

        ProtocolEntity pe = new ProtocolEntity();
        pe.setSn((byte) 1);
        pe.setVersion((byte) 5);
        pe.setType(ProtocolEntity.TYPE_APP);
        pe.setCmd(Cmd.onoff);
        pe.setFlag((byte) 1);
        pe.setSrcMac(phoneMac);
        pe.setDestMac(deviceMac);
        pe.setCheckCode(ProtocolEntity.CHECKCODE);
        pe.setDeviceIp(deviceIp);

        // ProtocolBodyUtils packs the per-socket states into a single int, which is then sent as
        // bytes through DataHelper.intToBytes.
        int onOff = ProtocolBodyUtils.buildOnOffBody(onOffStatus);

        pe.setBody(DataHelper.intToBytes(onOff));
        byte[] checkBody = pe.getBytes();
        pe.setChecksum(ProtocolEntity.countCheckSum(checkBody));

        return pe;
    }

    // 建立绑定关系
    public static ProtocolEntity getEntityByLock(String deviceIp, String phoneMac, String deviceMac,
                                                 boolean is2lock) {

        ProtocolEntity pe = new ProtocolEntity();
        pe.setSn((byte) 1);
        pe.setVersion((byte) 5);
        pe.setType(ProtocolEntity.TYPE_APP);
        pe.setCmd(Cmd.bound);
        pe.setFlag((byte) 1);
        pe.setSrcMac(phoneMac);
        pe.setDestMac(deviceMac);
        // Binding sends the phone number held by the engine singleton, formatted by buildMacBytes.
        // Unbinding sends the string "0" in its place.
        if (is2lock) {
            pe.setBody(ProtocolBodyUtils.buildMacBytes(AppEngine.getInstance().getPhoneNum()));
        } else {
            pe.setBody(ProtocolBodyUtils.buildMacBytes("0"));
        }
        pe.setCheckCode(ProtocolEntity.CHECKCODE);
        // 获取校验和
        byte[] checkBody = pe.getBytes();
        pe.setChecksum(ProtocolEntity.countCheckSum(checkBody));
        pe.setDeviceIp(deviceIp);

        return pe;
    }
}
