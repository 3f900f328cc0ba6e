/*
 * Holds a server address and port and packs them into a 6-byte block, a 4-byte int address
 * followed by a 2-byte port, using DataHelper. setBytes reads the same layout back from any
 * offset. The text constructor and text setter turn a dotted address into the int with the same
 * DataHelper calls the other entities in this package use.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;

public class CmdSetServer {
    private int ip;

    private short port;

    public static final int SIZE = 4 + 2;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public void setBytes(byte[] data, int index) {
        if (data == null || data.length < index + SIZE) {
            throw new ArrayIndexOutOfBoundsException("data length="
                    + data.length + ", index=" + index + ", SIZE=" + SIZE);
        }
        this.setIp(DataHelper.bytesToInt(data, index));
        // The port follows the address, at offset index + 4.
        this.setPort(DataHelper.bytesToShort(data, index + 4));
    }

    public byte[] getBytes() {
        byte[] data = new byte[SIZE];

        System.arraycopy(DataHelper.intToBytes(this.getIp()), 0, data, 0, 4);
        System.arraycopy(DataHelper.shortToByteArray(this.getPort()), 0, data,
                4, 2);

        return data;
    }

    public CmdSetServer() {
        super();
    }

    public CmdSetServer(String ip, int port) {
        this.setIp(ip);
        // The cast keeps the low 16 bits, so a port above 32767 is stored as a negative short:
        // 8995 stays 8995, while 40000 becomes -25536.
        this.setPort((short) port);
    }

    public void setIp(String ip) {
        this.setIp(DataHelper.bytesToInt(
                DataHelper.little_ipToBytesByReg(ip), 0));
    }

    @Override
    public String toString() {
        return "CmdSetServer [ip=" + DataHelper.little_intToIp(ip) + ", port="
                + port + "]";
    }
}
