/*
 * Manages UDP traffic through two paths. A static registry keeps one long-running listener thread
 * per UdpKeyObject; addUdpHandleThread starts it on the first call for a key and un-pauses it on
 * later calls. addOnceUdpHandleThread instead starts an unregistered thread that sends this
 * controller's data to the key's device IP and waits for one reply. The static pause and remove
 * methods reach only registered listeners.
 */
package com.pd.cowoutletplugin.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolUdpController extends ProtocolController {

    private static ConcurrentHashMap<UdpKeyObject, ProtocolUdpController> controllers = new ConcurrentHashMap<UdpKeyObject, ProtocolUdpController>(
            90);// 缓存接收线程（一直运行）
    /**
     * Set only by createUdpHandleThread; controllers that never registered keep it null.
     */
    private UdpHandleThread longThread;
    private UdpKeyObject keyObject;

    public ProtocolUdpController(UdpKeyObject keyObject) {
        this.keyObject = keyObject;
    }

    /**
     * Put-if-absent: the first controller for a key stays registered.
     */
    public static void putController(UdpKeyObject
                                             keyObject, ProtocolUdpController puc) {
        boolean isFind = isExistController(keyObject);
        if (!isFind) {
            controllers.put(keyObject, puc);
        }
    }

    public static boolean isExistController(UdpKeyObject keyObject) {
        Set<UdpKeyObject> udpKeyObjects = controllers.keySet();
        boolean isExist = false;
        Iterator<UdpKeyObject> iterator = udpKeyObjects.iterator();
        while (iterator.hasNext()) {
            UdpKeyObject ko = iterator.next();
            if (ko.equals(keyObject)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Linear scan with equals; returns null when no key matches.
     */
    public static ProtocolUdpController getController(UdpKeyObject
                                                              keyObject) {
        Iterator iterator = controllers.entrySet().iterator();
        ProtocolUdpController puc = null;
        while (iterator.hasNext()) {
            Map.Entry<UdpKeyObject, ProtocolUdpController> entry = (Map.Entry) iterator.next();
            UdpKeyObject ko = entry.getKey();
            if (ko.equals(keyObject)) {
                puc = entry.getValue();
                break;
            }
        }
        return puc;
    }

    /**
     * The listener checks its interrupt flag only between receives, so it stops after its current
     * receive returns.
     */
    public static void removeController(UdpKeyObject keyObject) {
        boolean isExist = isExistController(keyObject);
        if (isExist) {
            ProtocolUdpController puc = controllers.get(keyObject);
            puc.longThread.interrupt();
            controllers.remove(keyObject);
        }
    }

    /**
     * Paused listeners keep receiving but drop each datagram; calling addUdpHandleThread on the
     * key un-pauses one.
     */
    public static void pauseAllController() {
        Collection<ProtocolUdpController> udpControllers = controllers.values();
        for (ProtocolUdpController
                puc : udpControllers) {
            puc.longThread.setPause(true);
        }
    }

    public static void removeAllController() {
        Collection<ProtocolUdpController> udpControllers = controllers.values();
        for (ProtocolUdpController
                puc : udpControllers) {
            puc.stopUdpHandleThread();
        }
        controllers.clear();
    }

    //////////////////////////////////////////////////////////////////

    private void stopUdpHandleThread() {
        longThread.interrupt();
    }

    private void createUdpHandleThread() {
        // The listener binds its own client-port constant; keyObject.port is passed but not used
        // by the thread.
        longThread = new UdpHandleThread(keyObject.port);
        longThread.start();
        putController(keyObject, this);
    }

    /**
     * Starts a listener for this key, or un-pauses the registered one instead of starting a
     * second. The lookup and the creation hold the registry's lock, so two first calls for one
     * key start one listener.
     */
    public void addUdpHandleThread() {
        synchronized (controllers) {
            boolean isExist = isExistController(keyObject);

            if (!isExist) {
                createUdpHandleThread();
            } else {
                ProtocolUdpController puc = getController(keyObject);
                puc.longThread.setPause(false);
            }
        }
    }

    public void addOnceUdpHandleThread() {
        // Every call starts a new thread, so two calls send twice and each waits for its own
        // reply.
        UdpOnceHandleThread thread = new UdpOnceHandleThread(data, keyObject.deviceIp);
        thread.start();
    }

    @Override
    public void autoMessage() {

    }
}
