/*
 * Identifies a TCP controller by product id, type, server IP and port. equals and hashCode use the
 * same four fields, so equal keys hash alike and registry lookups find them.
 */
package com.pd.plugin.jlm.network;

public class TcpKeyObject {

    public int productId;
    public int type;
    public String serverIp;
    public int port;

    /**
     * All four fields must match; serverIp is compared with String.equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof TcpKeyObject) {
            TcpKeyObject ko = (TcpKeyObject) o;
            if (ko.productId == this.productId && ko.type == this.type
                    && ko.serverIp.equals(this.serverIp) && ko.port == this.port) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Combines the fields with the usual multiplier 31, and a null serverIp contributes 0.
     * Example: productId 1, type 2, serverIp null, port 80 gives ((1*31+2)*31+0)*31+80 = 31793.
     */
    @Override
    public int hashCode() {
        int result = productId;
        result = 31 * result + type;
        result = 31 * result + (serverIp != null ? serverIp.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "KeyObject [productId=" + productId + ", type=" + type + ", serverIp=" + serverIp
                + ", port=" + port + "]";
    }


}
