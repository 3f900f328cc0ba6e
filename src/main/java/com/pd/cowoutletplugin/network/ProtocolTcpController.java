/*
 * Keeps a static registry of one TCP worker thread per TcpKeyObject and feeds it send tasks. A
 * caller makes a controller for a key, sets its data, then calls addTcpHandleThread to append the
 * task or addOnceTcpHandleThread to replace pending ones. The first call for a key starts a thread
 * and registers this controller. Later calls hand the task to the registered controller's thread.
 * The static remove and pause methods act on the registered threads.
 */
package com.pd.cowoutletplugin.network;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolTcpController extends ProtocolController {

    private static ConcurrentHashMap<TcpKeyObject, ProtocolTcpController> controllers = new ConcurrentHashMap<>(90);
    TcpHandleThread tcpHandleThread;
    TcpKeyObject keyObject;

    /**
     * Put-if-absent: the first controller registered for a key stays, and a later one is not
     * stored.
     */
    public static void putController(TcpKeyObject keyObject, ProtocolTcpController ptc) {

        boolean isFind = isExistController(keyObject);
        if (!isFind) {
            controllers.put(keyObject, ptc);
        }
    }

    /**
     * Compares every key with equals instead of a hash lookup; returns false on an empty registry.
     */
    public static boolean isExistController(TcpKeyObject keyObject) {
        Set<TcpKeyObject> tcpKeyObjects = controllers.keySet();
        boolean isExist = false;
        Iterator<TcpKeyObject> iterator = tcpKeyObjects.iterator();
        while (iterator.hasNext()) {
            TcpKeyObject ko = iterator.next();
            if (ko.equals(keyObject)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Returns null when no key matches.
     */
    public static ProtocolTcpController getController(TcpKeyObject
                                                              keyObject) {

        Iterator iterator = controllers.entrySet().iterator();
        ProtocolTcpController ptc = null;
        while (iterator.hasNext()) {
            Map.Entry<TcpKeyObject, ProtocolTcpController> entry = (Map.Entry) iterator.next();
            TcpKeyObject ko = entry.getKey();
            if (ko.equals(keyObject)) {
                ptc = entry.getValue();
                break;
            }
        }
        return ptc;

    }

    public static void removeController(TcpKeyObject keyObject) {
        boolean isExist = isExistController(keyObject);
        if (isExist) {
            ProtocolTcpController ptc = controllers.get(keyObject);
            ptc.stopTcpHandleThread();
            controllers.remove(keyObject);
        }
    }

    public static void removeAllController() {

        Collection<ProtocolTcpController> tcpControllers = controllers.values();
        for (ProtocolTcpController
                pct : tcpControllers) {
            pct.stopTcpHandleThread();
        }
        controllers.clear();

    }

    /**
     * Only pending tasks are dropped; threads keep running and stay registered, and a task already
     * polled still completes.
     */
    public static void pauseAllController() {

        Collection<ProtocolTcpController> tcpControllers = controllers.values();
        for (ProtocolTcpController pct : tcpControllers) {
            pct.tcpHandleThread.clearQueue();//队列清空
        }

    }


    //////////////////////////////////////实例/////////////////////////////////////

    public ProtocolTcpController(TcpKeyObject keyObject) {
        // tcpHandleThread stays null until createTcpHandleThread runs, which happens only for the
        // first controller of a key.
        this.keyObject = keyObject;
    }

    private void createTcpHandleThread() {
        // The first task is queued before start, so the thread's first poll finds it.
        tcpHandleThread = new TcpHandleThread(keyObject.serverIp, keyObject.port);
        tcpHandleThread.addTcpTask(new TcpTaskInfo(data));
        tcpHandleThread.start();
        putController(keyObject, this);
    }

    /**
     * Repeated send. The task joins the existing thread's queue, which is emptied once it holds 16
     * tasks. The lookup and the creation hold the registry's lock, so two first sends for one key
     * start one thread.
     */
    public void addTcpHandleThread() {
        synchronized (controllers) {
            boolean isExist = isExistController(keyObject);
            if (!isExist) {
                createTcpHandleThread();
            } else {
                ProtocolTcpController ptc = getController(keyObject);
                ptc.tcpHandleThread.addTcpTask(new TcpTaskInfo(data));
            }
        }
    }

    public void addOnceTcpHandleThread() {
        synchronized (controllers) {
            ProtocolTcpController ptc = getController(keyObject);
            if (ptc == null) {
                createTcpHandleThread();
            } else {
                // Unlike addTcpHandleThread, pending tasks for the key are discarded so this one
                // is sent next.
                ptc.tcpHandleThread.addTcpTaskBeforeClear(new TcpTaskInfo(data));
            }
        }
    }

    private void stopTcpHandleThread() {
        // interrupt only sets the flag; the run loop leaves when it next checks it at the top of a
        // pass.
        tcpHandleThread.interrupt();
    }

    @Override
    public void autoMessage() {

    }
}
