/*
 * Singleton front end that turns a ProtocolEntity into a TCP or UDP send. Each call builds a new
 * controller for the given key and hands it the entity's bytes. The controller classes then use
 * their static registries to decide whether an existing worker thread takes the task or a new one
 * starts. autoMessage chooses the transport and, for UDP, builds the key itself.
 */
package com.pd.cowoutletplugin.network;

import com.pd.cowoutletplugin.protocol.ProtocolEntity;
import com.pd.cowoutletplugin.util.CowCons;
import com.pd.jlm.engine.AppEngine;

public class ProtocolManager {

    private static ProtocolManager instance;
    public ProtocolEntity entity;

    /**
     * Both values are read once, from the engine's settings, when getInstance first builds the
     * singleton.
     */
    public String USER_ID = AppEngine.getInstance().getSetting().getUserId();
    public String AUTHOR_CODE = AppEngine.getInstance().getSetting().getAuthorCode();

    private ProtocolManager() {
    }

    /**
     * 自动发送UDP状态
     */
    public void autoUDPStatusMessage(ProtocolEntity entity, UdpKeyObject keyObject) {
        // The entity is not used here: no bytes are set, so this only starts or un-pauses the
        // listener for the key.
        ProtocolUdpController protocolUdpController = new ProtocolUdpController(keyObject);
        protocolUdpController.addUdpHandleThread();
    }

    public void autoUDPOnceMessage(ProtocolEntity entity, UdpKeyObject keyObject){
        ProtocolUdpController protocolUdpController = new ProtocolUdpController(keyObject);
        protocolUdpController.setData(entity.getBytes());
        protocolUdpController.addOnceUdpHandleThread();
    }

    public void autoTCPStatusMessage(ProtocolEntity entity, TcpKeyObject keyObject){
        ProtocolTcpController protocolTcpController = new ProtocolTcpController(keyObject);
        protocolTcpController.setData(entity.getBytes());
        protocolTcpController.addTcpHandleThread();
    }

    /**
     * 自动发送TCP控制类消息或查询单个设备信息
     * @param entity ProtocolEntity
     * @param keyObject TcpKeyObject
     */
    public void autoTCPOnceMessage(ProtocolEntity entity, TcpKeyObject keyObject){
        ProtocolTcpController protocolTcpController = new ProtocolTcpController(keyObject);
        protocolTcpController.setData(entity.getBytes());
        protocolTcpController.addOnceTcpHandleThread();
    }

    /**
     * 真正执行发送逻辑
     * @param entity ProtocolEntity
     */
    public void autoMessage(ProtocolEntity entity, TcpKeyObject keyObject, boolean isUdp){
        // The TCP key is ignored for UDP, whose key comes from the entity's device IP and the
        // fixed server port; a null or blank IP sends nothing and posts no timeout.
        if (isUdp == false) {
            autoTCPOnceMessage(entity, keyObject);
        } else {
            UdpKeyObject udpKeyObject = new UdpKeyObject();
            udpKeyObject.deviceIp = entity.getDeviceIp();
            udpKeyObject.port = CowCons.UDP_SERVER_PORT;

            if(udpKeyObject.deviceIp != null && !udpKeyObject.deviceIp.trim().equals("")){
                autoUDPOnceMessage(entity, udpKeyObject);
            }

        }
    }

    public static synchronized ProtocolManager getInstance() {
        if (instance == null)
            instance = new ProtocolManager();
        return instance;
    }
}
