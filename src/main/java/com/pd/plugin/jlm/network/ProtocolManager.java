/*
 * Singleton entry point that routes protocol entities to the TCP or UDP controllers and runs HTTP
 * requests on the thread pool. The user ID and author code are read from the app settings once,
 * when getInstance first builds the instance. autoMessage picks the transport: TCP uses the
 * caller's key, while UDP builds its own key from the entity's device IP and the fixed UDP server
 * port. The "Status" methods work with long-lived controllers kept in each controller class's
 * registry, and the "Once" methods send a single message.
 */
package com.pd.plugin.jlm.network;

import com.pd.communication.RestMessage;
import com.pd.engine.AppEngine;
import com.pd.plugin.jlm.protocol.ProtocolEntity;
import com.pd.plugin.jlm.util.CowCons;
import com.pd.plugin.jlm.util.DataHelper;

public class ProtocolManager {
	static private ProtocolManager instance;

	/**
	 * Read once in the constructor, so later changes to the settings are not seen by this
	 * instance.
	 */
	public String USER_ID;
	public String AUTHOR_CODE;
	public ProtocolEntity entity;

	private ProtocolManager() {
		super();
		USER_ID = AppEngine.getInstance().getSetting().getUserId();
		AUTHOR_CODE = AppEngine.getInstance().getSetting().getAuthorCode();
	}

	/**
	 * Starts the UDP listener for keyObject, or unpauses the one already registered under an equal
	 * key.
	 */
	public void autoUDPStatusMessage(ProtocolEntity entity, UdpKeyObject keyObject) {
		ProtocolUdpController protocolUdpController = new ProtocolUdpController(keyObject);
		protocolUdpController.addUdpHandleThread();
	}

	/**
	 * Sends the entity's bytes once, from a new thread, to keyObject.deviceIp.
	 */
	public void autoUDPOnceMessage(ProtocolEntity entity, UdpKeyObject keyObject) {
		ProtocolUdpController protocolUdpController = new ProtocolUdpController(keyObject);
		protocolUdpController.setData(entity.getBytes());
		DataHelper.byteArrayToHexString(entity.getBytes());
		protocolUdpController.addOnceUdpHandleThread();
	}

	/**
	 * Queues the bytes on the long-lived TCP thread for this key, creating it if absent; tasks
	 * already queued are kept.
	 */
	public void autoTCPStatusMessage(ProtocolEntity entity, TcpKeyObject keyObject) {
		ProtocolTcpController protocolTcpController = new ProtocolTcpController(keyObject);
		protocolTcpController.setData(entity.getBytes());
		protocolTcpController.addTcpHandleThread();
	}

	/**
	 * Like autoTCPStatusMessage, but an existing thread's queue is cleared first, so only this
	 * message stays pending.
	 */
	public void autoTCPOnceMessage(ProtocolEntity entity, TcpKeyObject keyObject) {
		ProtocolTcpController protocolTcpController = new ProtocolTcpController(keyObject);
		protocolTcpController.setData(entity.getBytes());
		protocolTcpController.addOnceTcpHandleThread();
	}

	/**
	 * Example: with isUdp true and entity.getDeviceIp() equal to "  ", trimming gives an empty
	 * string and the message is dropped silently. The TCP path ignores the device IP and relies on
	 * keyObject.
	 */
	public void autoMessage(ProtocolEntity entity, TcpKeyObject keyObject, boolean isUdp) {

		if (!isUdp) {
			autoTCPOnceMessage(entity, keyObject);
		} else {
			UdpKeyObject keyobj = new UdpKeyObject();
			keyobj.deviceIp = entity.getDeviceIp();
			keyobj.port = CowCons.UDP_SERVER_PORT;
			if (keyobj.deviceIp == null || keyobj.deviceIp.trim().equals("")) {
				return;
			}
			autoUDPOnceMessage(entity, keyobj);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	static public synchronized ProtocolManager getInstance() {

		if (instance == null) {
			instance = new ProtocolManager();
		}
		return instance;
	}

	/**
	 * Runs the HTTP request off the caller's thread; its outcome arrives only as a bus event.
	 */
	public void startThreadTask(RestMessage msg) {
		ThreadPoolManager.getInstance().excuteTask(new GetHandleTask(msg));
	}

}
