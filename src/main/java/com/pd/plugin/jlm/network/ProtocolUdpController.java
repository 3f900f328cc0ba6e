/*
 * Keeps a static registry that maps each UdpKeyObject to one controller owning a UdpHandleThread.
 * The listener receives device packets and posts them on the bus. Pausing sets a flag on every
 * listener, which then discards what it receives; addUdpHandleThread clears the flag again.
 * One-shot sends bypass the registry: each call starts a UdpOnceHandleThread with the data and the
 * key's device IP.
 */
package com.pd.plugin.jlm.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolUdpController extends ProtocolController {

    private static ConcurrentHashMap<UdpKeyObject, ProtocolUdpController> controllers =
            new ConcurrentHashMap<>(
                    90);
    private UdpKeyObject keyObject;
    /**
     * Receiving thread; stays null on controllers that never ran createUdpHandleThread.
     */
    private UdpHandleThread longThread;

    public ProtocolUdpController(UdpKeyObject keyObject) {
        this.keyObject = keyObject;
    }

    /**
     * The first registration for an equal key wins; later ones are not stored.
     */
    public static void putController(UdpKeyObject keyObject, ProtocolUdpController puc) {
        if (!isExistController(keyObject)) {
            controllers.put(keyObject, puc);
        }
    }

    public static boolean isExistController(UdpKeyObject keyObject) {
        boolean isExist = false;
        Set<UdpKeyObject> keySet = controllers.keySet();
        for (UdpKeyObject ko : keySet) {
            if (ko.equals(keyObject)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Returns null when no equal key is registered.
     */
    public static ProtocolUdpController getController(UdpKeyObject keyObject) {
        ProtocolUdpController puc = null;
        Iterator<Entry<UdpKeyObject, ProtocolUdpController>> iterator = controllers.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Entry<UdpKeyObject, ProtocolUdpController> entry = iterator.next();
            UdpKeyObject ko = entry.getKey();
            if (ko.equals(keyObject)) {
                puc = entry.getValue();
                break;
            }
        }
        return puc;
    }

    /**
     * 根据key删除controller
     *
     * @param keyObject
     */
    public static void removeController(UdpKeyObject keyObject) {
        if (isExistController(keyObject)) {
            ProtocolUdpController puc = controllers.get(keyObject);
            // The listener is interrupted before its entry is removed from the map.
            puc.longThread.interrupt();
            controllers.remove(keyObject);
        }
    }

    /**
     * 对控制进行过滤掉
     */
    public static void pauseAllController() {
        // Listeners keep receiving while paused but drop every packet until addUdpHandleThread
        // unpauses them.
        Collection<ProtocolUdpController> pctCollection = controllers.values();
        for (ProtocolUdpController puc : pctCollection) {
            puc.longThread.setPause(true);
        }
    }

    /**
     * 删除所有controller
     */
    public static void removeAllController() {
        // Every registered listener is interrupted, then the map is emptied.
        Collection<ProtocolUdpController> pctCollection = controllers.values();
        for (ProtocolUdpController puc : pctCollection) {
            puc.stopUdpHandleThread();
        }
        controllers.clear();
    }

    private void stopUdpHandleThread() {
        longThread.interrupt();
    }

    /**
     * 开启长连接线程，接受报文
     */
    private void createUdpHandleThread() {
        // The thread is started before the controller is registered.
        this.longThread = new UdpHandleThread(keyObject.port);
        this.longThread.start();
        putController(keyObject, this);
    }

    /**
     * Example: the first call for a key creates and starts a listener; later calls with an equal
     * key unpause that listener instead of binding another socket.
     */
    public void addUdpHandleThread() {
        if (!isExistController(keyObject)) {
            createUdpHandleThread();
        } else {
            ProtocolUdpController puc = getController(keyObject);
            puc.longThread.setPause(false);
        }
    }

    /**
     * Each call starts a new thread; data must already be set through setData, as ProtocolManager
     * does before calling this.
     */
    public void addOnceUdpHandleThread() {
        UdpOnceHandleThread thread = new UdpOnceHandleThread(this.data, keyObject.deviceIp);
        thread.start();
    }

    @Override
    public void autoMessage() {


    }

}
