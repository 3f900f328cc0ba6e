/*
 * Registry key for TCP worker threads. Two keys are equal when product id, type, server IP and
 * port all match, and hashCode mixes the same four fields so equal keys hash alike.
 */
package com.pd.cowoutletplugin.network;

public class TcpKeyObject {

    public int productId;
    public int type;
    public String serverIp;
    public int port;

    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if (o instanceof TcpKeyObject) {
            TcpKeyObject ko = (TcpKeyObject) o;
            // The compared key's serverIp must be non-null here, though hashCode accepts null.
            if (ko.productId == this.productId &&
                    ko.type == this.type &&
                    ko.serverIp.equals(this.serverIp) &&
                    ko.port == this.port) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        int result = productId;
        result = 31 * result + type;
        result = 31 * result + (serverIp == null ? 0 : serverIp.hashCode());
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "KeyObject [productId=" + productId + ", type=" + type + ", serverIp=" + serverIp + ", port=" + port + "]";
    }


}
