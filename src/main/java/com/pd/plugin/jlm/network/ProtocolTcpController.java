/*
 * Keeps a static registry that maps each TcpKeyObject to one controller owning a TcpHandleThread.
 * Callers build a fresh controller per message and call setData, then an add method. The new
 * controller either becomes the registered owner and starts the thread, or hands its data to the
 * existing owner's queue. removeController and removeAllController interrupt the owning threads
 * and drop their entries. pauseAllController only empties the queues and leaves the threads
 * running.
 */
package com.pd.plugin.jlm.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolTcpController extends ProtocolController {

    /**
     * Lookups go through TcpKeyObject.equals and hashCode; putController skips keys already
     * present, so only one controller is stored per equal key.
     */
    private static ConcurrentHashMap<TcpKeyObject, ProtocolTcpController> controllers =
            new ConcurrentHashMap<>(90);

    /**
     * The first registration wins; a later controller for an equal key is not stored.
     */
    public static void putController(TcpKeyObject keyObject, ProtocolTcpController ptc) {
        if (!isExistController(keyObject)) {
            controllers.put(keyObject, ptc);
        }
    }

    /**
     * Scans every key with equals, so the cost grows with the number of registered controllers.
     */
    public static boolean isExistController(TcpKeyObject keyObject) {
        boolean isExist = false;
        Set<TcpKeyObject> keySet = controllers.keySet();
        for (TcpKeyObject ko : keySet) {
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
    public static ProtocolTcpController getController(TcpKeyObject keyObject) {
        ProtocolTcpController ptc = null;
        Iterator<Entry<TcpKeyObject, ProtocolTcpController>> iterator = controllers.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Entry<TcpKeyObject, ProtocolTcpController> entry = iterator.next();
            TcpKeyObject ko = entry.getKey();
            if (ko.equals(keyObject)) {
                ptc = entry.getValue();
                break;
            }
        }
        return ptc;
    }

    /**
     * 根据key删除controller
     *
     * @param keyObject
     */
    public static void removeController(TcpKeyObject keyObject) {
        // The owner's thread is interrupted before its entry is removed, so the worker is told to
        // stop before it becomes unreachable.
        if (isExistController(keyObject)) {
            ProtocolTcpController ptc = controllers.get(keyObject);
            ptc.stopTcpHandleThread();
            controllers.remove(keyObject);
        }
    }

    /**
     * Every registered thread is interrupted, then the map is emptied.
     */
    public static void removeAllController() {
        Collection<ProtocolTcpController> pctCollection = controllers.values();
        for (ProtocolTcpController pct : pctCollection) {
            pct.stopTcpHandleThread();
        }
        controllers.clear();
    }

    /**
     * Drops pending tasks but keeps the threads and sockets, so tasks added later are still
     * processed.
     */
    public static void pauseAllController() {
        Collection<ProtocolTcpController> pctCollection = controllers.values();
        for (ProtocolTcpController pct : pctCollection) {
            pct.tcpHandleThread.clearQueue();
        }
    }

    TcpKeyObject keyObject;

    public ProtocolTcpController(TcpKeyObject keyObject) {
        this.keyObject = keyObject;
    }

    /**
     * Set only on the controller that created the thread; a controller that forwarded its data to
     * the owner leaves this null.
     */
    TcpHandleThread tcpHandleThread;

    /**
     * The first task is queued before start so the thread finds it on its first poll; the
     * controller is registered after the thread is running.
     */
    private void createTcpHandleThread() {
        this.tcpHandleThread = new TcpHandleThread(keyObject.serverIp, keyObject.port);
        this.tcpHandleThread.addTcpTask(new TcpTaskInfo(this.data));
        this.tcpHandleThread.start();
        putController(keyObject, this);
    }

    /**
     * Example: controllers A and B have equal keys; A creates the thread with its data, and B's
     * data is appended to A's queue, which is cleared first if it already holds 16 tasks.
     */
    public void addTcpHandleThread() {
        if (!isExistController(keyObject)) {
            createTcpHandleThread();
        } else {
            ProtocolTcpController ptc = getController(keyObject);
            ptc.tcpHandleThread.addTcpTask(new TcpTaskInfo(this.data));
        }
    }

    /**
     * With no owner registered this behaves like the first creation; otherwise the owner's queue
     * is replaced by this single task.
     */
    public void addOnceTcpHandleThread() {
        ProtocolTcpController ptc = getController(keyObject);
        if (ptc == null) {
            createTcpHandleThread();
        } else {
            ptc.tcpHandleThread.addTcpTaskBeforeClear(new TcpTaskInfo(this.data));
        }
    }

    private void stopTcpHandleThread() {
        tcpHandleThread.interrupt();
    }

    @Override
    public void autoMessage() {


    }
}
